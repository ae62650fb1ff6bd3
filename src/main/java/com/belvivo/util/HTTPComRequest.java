/*
 * Wraps one HTTP call to a fixed URL with a map of string parameters, and runs it in a blocking
 * way when run() is called, returning the response body as a String or null on any failure. The
 * request type defaults to POST; run() sends POST only for POST and a GET with a query string
 * otherwise. Each send builds its own connection manager and client, uses it once and shuts it
 * down. The static httpPostResponse builds a throwaway instance and runs it in a single call.
 */
package com.belvivo.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public abstract class HTTPComRequest implements SeqComUtil.ComRequest {

	public enum ComRequestType {
		POST,
		GET
	}

	private static final String TAG = HTTPComRequest.class.getSimpleName();
	
	private Context mContext = null;
	private Logger Log = null;
	
	private ComRequestType comRequestType;
	private String url;
	/**
	 * Never null after construction. Both constructor and putInputValue keep it non-null, so run()
	 * always passes a map, possibly an empty one.
	 */
	private HashMap<String, String> inputValue;

	public HTTPComRequest(Context context, String url) throws Exception {
		this(context, null, url, null);
	}
	
	public HTTPComRequest(Context context, ComRequestType comRequestType, String url) throws Exception {
		this(context, comRequestType, url, null);
	}

	public HTTPComRequest(Context context, String url, HashMap<String, String> inputValue) throws Exception {
		this(context, null, url, inputValue);
	}
	
	/**
	 * A null url throws and a null type becomes POST. A null map becomes an empty map; a non-null
	 * map is stored by reference, so later changes the caller makes to it are seen by run().
	 */
	public HTTPComRequest(Context context, ComRequestType comRequestType, String url, HashMap<String, String> inputValue) throws Exception {
		super();
		
		mContext = context;
		Log = Logger.getInstance(mContext);
		
		if (url == null)
			throw new Exception("url is not data.");
		
		if (comRequestType == null)
			comRequestType = ComRequestType.POST;
		
		this.comRequestType = comRequestType;
		this.url = url;
		this.inputValue = (inputValue != null) ? inputValue : new HashMap<String, String>();
	}

	public ComRequestType getComRequestType() {
		return comRequestType;
	}

	/**
	 * Accepts null, in which case run() takes the GET branch, since it only checks for POST.
	 */
	public void setComRequestType(ComRequestType comRequestType) {
		this.comRequestType = comRequestType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) throws Exception {
		if (url == null)
			throw new Exception("url must not be null!");

		this.url = url;
	}

	/**
	 * Returns a copy, so changing the result does not change the parameters this request will
	 * send.
	 */
	public HashMap<String, String> getInputValue() {
		return new HashMap<String, String>(this.inputValue);
	}
	
	public void putInputValue(String key, String value) throws Exception {
		if (key == null)
			throw new Exception("key must not be null.");
		
		if (value == null)
			throw new Exception("value must not be null.");
		
		if(this.inputValue == null) {
			this.inputValue = new HashMap<String, String>();
		}
		
		this.inputValue.put(key, value);
	}

	@Override
	public Object run() {
		// Runs on the calling thread and blocks until the response is read or fails. The result is
		// a String or null.
		if (this.getComRequestType() == ComRequestType.POST) {
			return httpPostResponse(url, inputValue);
		}

		return httpGetResponse(url, inputValue);
	}
	
	/**
	 * URL-encodes each name and value and joins them as name=value pairs with '&'. For example,
	 * [("a","1 2"),("b","x")] gives "a=1+2&b=x", and an empty list gives "".
	 */
	public static String encodeParams(ArrayList<NameValuePair> alParams) {
		StringBuilder sbParams = new StringBuilder();
		for (int i = 0; i < alParams.size(); i++) {
			sbParams.append(URLEncoder.encode(alParams.get(i).getName()));
			sbParams.append('=');
			sbParams.append(URLEncoder.encode(alParams.get(i).getValue()));
			if (i + 1 < alParams.size()) {
				sbParams.append('&');
			}
		}
		return sbParams.toString();
	}

	/**
	 * Sends a GET with 1-second connect and read timeouts, which are much shorter than the 10
	 * seconds the POST path uses. The parameters go into the query string.
	 */
	private String httpGetResponse(String url, HashMap<String, String> keyValue) {
		Log.i(TAG, "httpGetResponse start url = " + url + ", keys = " + (keyValue != null ? keyValue.keySet() : null));
		String ret = null;
		
		HttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(httpParams, 200);//전체연결 가능 수
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);//url별 연결 가능 수

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		HttpConnectionParams.setConnectionTimeout(httpParams, 1000);//Socket connection이 이루어질때까지 timeout 값
		HttpConnectionParams.setSoTimeout(httpParams, 1000);//socket connection timeout값
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		// A new connection manager is created for every call and shut down at its end, so the pool
		// limits only apply within that one request.
		ThreadSafeClientConnManager mgr = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		HttpClient client = new DefaultHttpClient(mgr, null);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (keyValue != null) {
			// Pairs follow HashMap iteration order, so the order of parameters in the query string
			// is not fixed.
			for (Iterator<String> iter = keyValue.keySet().iterator(); iter.hasNext();) {
				String key = iter.next();
				String value = keyValue.get(key);
				nameValuePairs.add(new BasicNameValuePair(key, value));
			}
		}
		
		HttpGet get = null;
		// run() never passes null, so "?" is always appended. An empty map yields a URL ending in
		// a bare "?".
		if (keyValue != null) {
			get = new HttpGet(url + "?" + encodeParams(nameValuePairs));
		}
		else {
			get = new HttpGet(url);
		}
		
		try {
			HttpResponse response = client.execute(get);
			HttpEntity httpEntity = response.getEntity();
			
			// The body is decoded as UTF-8.
			BufferedReader httpinput = new BufferedReader(new InputStreamReader(httpEntity.getContent(), HTTP.UTF_8));

			String line = "";
			StringBuffer stbuf = new StringBuffer();
			// readLine strips line terminators, so a multi-line body comes back joined with no
			// separators.
			while ((line = httpinput.readLine()) != null) {
				stbuf.append(line);
			}
			ret = stbuf.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, so the per-call manager's connections are always
			// released.
			mgr.shutdown();
		}
		
		Log.i(TAG, "httpGetResponse end ret length = " + (ret != null ? ret.length() : null));
		return ret;
	}

	/**
	 * http post 방식으로 response 를 받아오는 함수
	 * 
	 * @param url
	 *            데이터를 받는 url
	 * @param keyValue
	 *            키/밸류 값을 가진 map 형식 string, string
	 * @return String 으로 받아온 값
	 */
	private String httpPostResponse(String url, HashMap<String, String> keyValue) {
		// Sends the parameters as a UTF-8 form-encoded body, with 10-second connect and read
		// timeouts.
		Log.i(TAG, "httpPostResponse start url = " + url + ", keys = " + (keyValue != null ? keyValue.keySet() : null));
		String ret = null;
		HttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(httpParams, 200);
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		ThreadSafeClientConnManager mgr = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		HttpClient client = new DefaultHttpClient(mgr, null);
		HttpPost post = new HttpPost(url);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (keyValue != null) {
			for (Iterator<String> iter = keyValue.keySet().iterator(); iter.hasNext();) {
				String key = iter.next();
				String value = keyValue.get(key);
				nameValuePairs.add(new BasicNameValuePair(key, value));
			}
		}
		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = client.execute(post);
			HttpEntity httpEntity = response.getEntity();

			// No charset is given here, so the body is decoded with the platform default charset,
			// unlike the GET path.
			BufferedReader httpinput = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
			String line = "";
			StringBuffer stbuf = new StringBuffer();
			while ((line = httpinput.readLine()) != null) {
				stbuf.append(line);
			}
			ret = stbuf.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mgr.shutdown();
		}
		
		Log.i(TAG, "httpPostResponse end ret length = " + (ret != null ? ret.length() : null));
		return ret;
	}
	
	/**
	 * One-shot POST helper. It returns the body, or null if the URL is null or the request fails,
	 * because every exception is swallowed.
	 */
	public static String httpPostResponse(Context context, String url, HashMap<String, String> keyValue) {
		String ret = null;
		
		try {
			// The anonymous subclass gives an empty onSuccess, so the result reaches the caller
			// only through the return value of run().
			SeqComUtil.ComRequest comRequest = new HTTPComRequest(context, ComRequestType.POST, url, keyValue) {
				@Override
				public void onSuccess(SeqComUtil.ComResult comResult) {
					
				}
			};

			// The cast holds because run() returns only a String or null.
			ret = (String) comRequest.run();
		} catch (Exception e) {
			// DO NOTHING
		}
		
		return ret;
	}
	
}
