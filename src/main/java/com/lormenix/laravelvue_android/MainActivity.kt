/*
 * Hosts one WebView that loads the hybrid web app and links it to native features. onCreate sets
 * up the WebView and extends its user agent. It installs a client that hands tel: and mailto:
 * links to other apps, and a chrome client that sends page file pickers through
 * startActivityForResult; onActivityResult then hands the picked or captured URIs to the pending
 * callback. Pages call the "Android" JavaScript interface, which passes commands to matching
 * entries of Const.APP_BRIDGE_LIST. JavaScript function names kept in mLocationCallbacks keep
 * location updates running across pause and resume, and every fix is pushed back to each of them;
 * onResume also starts TrackingService once permissions and Bluetooth are in place.
 */
package com.lormenix.laravelvue_android

import android.Manifest
import android.animation.Animator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.lormenix.laravelvue_android.util.AnimationUtil
import com.lormenix.laravelvue_android.util.AppUtil
import com.lormenix.laravelvue_android.util.PrefUtil

import java.io.File

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity() {
    /**
     * Reference to this activity, passed to AppUtil, PrefUtil, the bridges and TrackingService
     * helpers.
     */
    var mActivity: Activity = this
    /**
     * Request code that lets onActivityResult tell the Bluetooth-enable answer apart from the file
     * chooser results.
     */
    private val REQUEST_ENABLE_BT = 1000
    /**
     * Becomes true when the user refuses to enable Bluetooth, so onResume stops showing the prompt
     * on every return for the rest of this activity instance.
     */
    private var isBtDeclined = false
    /**
     * Single-URI callback stored by the openFileChooser variants; onActivityResult answers it on
     * the pre-Lollipop path for FILECHOOSER_RESULTCODE.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    val FILECHOOSER_RESULTCODE : Int = 1
    val REQUEST_SELECT_FILE : Int = 100
    val REQUEST_PERMISSION : Int = 99
    /**
     * Multi-URI callback from onShowFileChooser; it is answered and cleared in onActivityResult
     * under REQUEST_SELECT_FILE.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Camera target file URI, set by getPickImageChooserIntent before the chooser opens;
     * onActivityResult falls back to it when a camera returns OK without picked data.
     */
    var outputFileUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.colorBackground)))

        // Must be assigned before onResume can call startLocation; the location helpers use safe
        // calls, so a null manager makes them do nothing.
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // An empty click listener makes the progress overlay take touches, so the WebView under it
        // cannot be used while it shows, and turning sound effects off keeps those taps silent.
        progress_layout.setOnClickListener { }
        progress_layout.isSoundEffectsEnabled = false

        val mWebSettings = webview.settings
        mWebSettings.allowFileAccess = true
        // File access stays on, but pages loaded from file: URLs may not read other file URLs or
        // reach other origins.
        mWebSettings.allowFileAccessFromFileURLs = false
        mWebSettings.allowUniversalAccessFromFileURLs = false
        mWebSettings.javaScriptEnabled = true
        mWebSettings.builtInZoomControls = false
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        mWebSettings.domStorageEnabled = true
        mWebSettings.loadWithOverviewMode = true
        mWebSettings.javaScriptCanOpenWindowsAutomatically = true
        mWebSettings.textZoom = 100
        // Every load goes to the network and never uses the HTTP cache.
        mWebSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        // Stays 0 if the package lookup fails, and that 0 is then sent in the user agent.
        var version = 0

        try {
            version = packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
        }

        // Appends comma-separated key:value fields to the default user agent, giving text such as
        // "...,os:android,version:12,device_uuid:...,token:...:end:". Every request then carries
        // the version code, device uuid and stored login token. The token is read only here, so a
        // later login changes the header only when the activity is created again.
        var userAgent = mWebSettings.userAgentString
        userAgent += ",os:android"
        userAgent += ",version:$version"
        userAgent += ",device_uuid:${AppUtil.getDeviceUuid(mActivity)}"
        userAgent += ",token:${PrefUtil.getInstance(mActivity).getString(Const.PREF_KEY_LOGIN_TOKEN, "")}:end:"
        mWebSettings.userAgentString = userAgent

        webview.webViewClient = object : WebViewClient() {

            // Newer error callback with a WebResourceRequest; both error overloads pass the
            // failing URL to showErrorPage, so old and new WebViews act the same.
            @SuppressLint("NewApi")
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                showErrorPage(request?.url)
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                showErrorPage(Uri.parse(failingUrl))
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            // Passes each finished URL to pageFinishedAction.
            override fun onPageFinished(view: WebView?, url: String?) {
                pageFinishedAction(Uri.parse(url))
                super.onPageFinished(view, url)
            }

            // Both overloads share checkUrl; returning true stops the WebView from loading a URL
            // that has already been handed to another app, while other URLs fall through to the
            // default handling.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (checkUrl(view, request?.url)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (checkUrl(view, Uri.parse(url))) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        webview.webChromeClient = object : WebChromeClient() {

            override fun onPermissionRequest(request: PermissionRequest?) {
                super.onPermissionRequest(request)
            }

            // The openFileChooser methods override nothing public; older WebView versions look
            // them up by name. Each one stores the callback in mUploadMessage and opens an
            // openable ACTION_GET_CONTENT picker under FILECHOOSER_RESULTCODE.
            protected fun openFileChooser(uploadMsg: ValueCallback<Uri>) {

                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "*/*"
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE)

            }


            // For Lollipop 5.0+ Devices
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onShowFileChooser(
                mWebView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                // A callback still pending from an earlier chooser is answered with null before
                // being replaced, so that earlier request is not left waiting forever.
                if (uploadMessage != null) {
                    uploadMessage!!.onReceiveValue(null)
                    uploadMessage = null
                }

                uploadMessage = filePathCallback

                // Builds the combined camera-and-gallery chooser; getPickImageChooserIntent also
                // resets outputFileUri for this request.
                var intent: Intent? = getPickImageChooserIntent()
                // If the chooser cannot start, returning false tells the WebView the request was
                // not taken, so uploadMessage is cleared instead of answered.
                try {
                    startActivityForResult(
                        Intent.createChooser(intent, "File Chooser"),
                        REQUEST_SELECT_FILE
                    )
                } catch (e: Exception) {
                    uploadMessage = null
                    return false
                }
                return true
            }

            // Variant with an accept type; the wildcard callback is cast to a single-URI callback,
            // and the accept type is ignored in favour of any type.
            fun openFileChooser(uploadMsg: ValueCallback<*>, acceptType: String) {

                @Suppress("UNCHECKED_CAST")
                mUploadMessage = uploadMsg as ValueCallback<Uri>
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "*/*"
                startActivityForResult(
                    Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE
                )

            }

            // Variant with a capture argument; unlike the others it limits the picker to images.
            @Suppress("VIRTUAL_MEMBER_HIDDEN")
            fun openFileChooser(
                uploadMsg: ValueCallback<Uri>,
                acceptType: String,
                capture: String
            ) {

                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE)

            }
        }



        // APP 브릿지 연결
        webview.addJavascriptInterface(WebAppInterface(), "Android")
        // 웹사이트 호출
        webview.loadUrl(Const.HYBRID_WEB_LINK);
        // Asks for the runtime permissions after the page starts loading; onResume checks the
        // location and phone-state grants again each time the activity comes back to the front.
        checkPermission()
    }


    /**
     * Location updates resume only when the page has registered at least one callback, which
     * matches onPause keeping them alive in that case.
     */
    override fun onResume() {
        super.onResume()
        if (mLocationCallbacks.size > 0) {
            startLocation()
        }
        try {
            var isPermissionCheck = false
            // Below Android M, permissions are granted at install time, so the runtime grant check
            // is skipped.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ActivityCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED)
            ) {
                // Example: on the first resume with Bluetooth off, the enable prompt opens and no
                // service starts. If the user accepts, the next resume finds Bluetooth on and
                // starts the service. If the user declines, isBtDeclined stops further prompts.
                if (BluetoothAdapter.getDefaultAdapter() != null) {
                    //if bluetooth status
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled) {
                        if (!isBtDeclined) {
                            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
                        }
                    } else {
                        isPermissionCheck = true
                    }
                } else {
                    // With no Bluetooth adapter, the throw jumps to the catch below, so the
                    // tracking service is never started on such devices.
                    throw NullPointerException()
                }
            }
            // Starts TrackingService only when it is not already running. From Android O a
            // foreground start is used, and the service must then call startForeground soon after.
            if (isPermissionCheck && !TrackingService.isServiceRunning(mActivity)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mActivity.startForegroundService(Intent(mActivity, TrackingService::class.java))
                } else {
                    mActivity.startService(Intent(mActivity, TrackingService::class.java))
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * While any page callback is registered, updates keep running in the background so the page
     * keeps getting positions; otherwise they stop.
     */
    override fun onPause() {
        super.onPause()

        if (mLocationCallbacks.size > 0) {

        } else {
            stopLocation()
        }

    }

    /**
     * Always removes the listener, whatever callbacks are still registered.
     */
    override fun onDestroy() {
        stopLocation()
        super.onDestroy()
    }

    private var locationManager: LocationManager? = null

    /**
     * Registers the same listener with both the network and GPS providers, with 0 ms and 0 m
     * minimums, so every fix from either one is delivered. Requesting again with the same listener
     * replaces the earlier request instead of adding another, so repeated calls are harmless.
     */
    @SuppressLint("MissingPermission")
    fun startLocation() {
        locationManager?.requestLocationUpdates(
            LocationManager.NETWORK_PROVIDER,
            0, 0f, locationListener
        )

        locationManager?.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            0, 0f, locationListener
        )
    }

    fun stopLocation() {
        locationManager?.removeUpdates(locationListener)
    }

    /**
     * Fills the coordinate fields from the cached network fix; with none cached, it uses the fixed
     * pair below, as the existing comment notes.
     */
    @SuppressLint("MissingPermission")
    fun lastLocation() {
        val location = locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (location != null) {
            latitude = location.latitude.toString()
            longitude = location.longitude.toString()
        } else { // 현재 위치를 가져올수 없을때 기본 좌표 사용
            latitude = "37.3595316"
            longitude = "127.1052133"
        }
    }

    /**
     * Decimal strings, null until the first fix or a call to lastLocation; locationChangeAction
     * sends them as JSON strings, not numbers.
     */
    var latitude: String? = null
    var longitude: String? = null
    private val locationListener = object : LocationListener {
        // Stores the new fix and then posts the push to the UI thread, because WebView calls must
        // be made there.
        override fun onLocationChanged(location: Location) {
            latitude = location.latitude.toString()
            longitude = location.longitude.toString()
            runOnUiThread { locationChangeAction() }
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

        }

        override fun onProviderEnabled(provider: String) {

        }

        override fun onProviderDisabled(provider: String) {

        }
    }

    /**
     * Builds one JSON object and evaluates a call to each registered function name. For example,
     * callback "onGeo" with fields "10.5" and "20.25" runs
     * javascript:onGeo({"longitude":"20.25","latitude":"10.5"}). Any exception is swallowed, so
     * one bad push does not stop later fixes.
     */
    fun locationChangeAction() {
        try {
            val latlng = JSONObject()
            latlng.put("longitude", longitude)
            latlng.put("latitude", latitude)
            for (cb in mLocationCallbacks) {
                webview.loadUrl("javascript:$cb($latlng);")
            }
        } catch (e: Exception) {

        }

    }

    /**
     * JavaScript function names that want location pushes; startLocationAction keeps them unique,
     * and whether the list is empty decides what onResume and onPause do with location updates.
     */
    private val mLocationCallbacks = ArrayList<String>()
    /**
     * Exposed to pages as window.Android. JavascriptInterface methods run on a WebView background
     * thread, not the UI thread, so startAction is called off the UI thread.
     */
    inner class WebAppInterface {

        @JavascriptInterface
        @Throws(JSONException::class)
        fun nativeBridge(cmd: String?, data: String?, callback: String?) {
            // A null command is ignored. The match ignores case, and every matching bridge runs,
            // not just the first one.
            if (cmd != null) {
                for (bridge in Const.APP_BRIDGE_LIST.filterNotNull()) {

                    if (bridge.getCmd().equals(cmd, true)) {
                        bridge.startAction(mActivity, webview, data, callback)
                    }
                }
            }
        }

    }

    /**
     * Makes one camera intent per capture app, each writing to outputFileUri with a write grant,
     * and one gallery intent per image picker. The system documents activity becomes the main
     * intent if it is present, and otherwise the last entry does; the rest become initial intents.
     * Example: one camera app and two gallery apps with no documents activity give a main intent
     * of the second gallery app, with the camera and first gallery intents listed beside it.
     */
    fun getPickImageChooserIntent(): Intent {

        outputFileUri = getCaptureImageOutputUri();

        var allIntents = ArrayList<Intent>();

        var captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        var listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for ( res : ResolveInfo in listCam) {
            var intent = Intent(captureIntent);
            intent.setComponent(ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            if (outputFileUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                grantUriPermission(res.activityInfo.packageName, outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            allIntents.add(intent);
        }

        var galleryIntent = Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        var listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for ( res : ResolveInfo in listGallery) {
            var intent = Intent(galleryIntent);
            intent.setComponent(ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            allIntents.add(intent);
        }

        var mainIntent = allIntents.get(allIntents.size - 1);
        for (intent in allIntents) {
            // The component is never null here, because every intent in the list had it set above.
            if (intent.component!!.className.equals("com.android.documentsui.DocumentsActivity")){
                mainIntent = intent;
                break;
            }
        }
        allIntents.remove(mainIntent);
        var chooserIntent = Intent.createChooser(mainIntent, "Select source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toTypedArray<Parcelable>());
        return chooserIntent;
    }

    /**
     * Each call names a new file "Exercise/<current millis>.jpg" under external storage and
     * creates the folder first. The "<package>.fileprovider" authority must match a FileProvider
     * in the manifest whose paths cover this folder, or getUriForFile throws.
     */
    private fun getCaptureImageOutputUri(): Uri? {
        var outputFileUri: Uri? = null
        val storageDir = Environment.getExternalStorageDirectory()
        if (storageDir != null) {
            val file = File(storageDir.path, "Exercise/" + System.currentTimeMillis().toString() + ".jpg")
            file.parentFile.mkdirs()
            outputFileUri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        }
        return outputFileUri
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ENABLE_BT) {
            // A cancel sets the flag and an OK clears it again.
            isBtDeclined = resultCode != Activity.RESULT_OK
        }

        // Lollipop and later answer the multi-URI callback, and older versions answer the
        // single-URI one, matching which chooser entry point each WebView calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return
                // parseResult returns the URIs picked through a chooser intent, and null when the
                // result carries none, as with a camera capture or a cancel.
                var result: Array<Uri>? = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                if (result != null) {
                    uploadMessage!!.onReceiveValue(result);
                } else {
                    // No picked result: a camera capture answers OK and leaves the photo in the output file, a cancel gives no file
                    result = if (resultCode == Activity.RESULT_OK) arrayOf(outputFileUri!!) else null
                    uploadMessage!!.onReceiveValue(result)
                }
                // Cleared so the next onShowFileChooser does not answer an already-used callback.
                uploadMessage = null
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (mUploadMessage == null)
                    return

                // Only an OK result with data produces a URI; a cancel or empty data answers null,
                // which still frees the page's input.
                var result: Uri? = null
                if (data != null && resultCode == Activity.RESULT_OK)
                    result = data.getData()

                mUploadMessage!!.onReceiveValue(result)
                mUploadMessage = null
            }

        }
    }

    fun showErrorPage(uri: Uri?) {
        if (uri != null) {
            val url: String = uri.toString()
            if (url.endsWith("favicon.ico")) {
                return
            }
        }

    }

    /**
     * tel: opens the dialer and mailto: opens an email composer, and both return true even when no
     * app can handle them, so the WebView never tries to load those schemes. Any other URL,
     * including a null uri, which becomes "null", returns false.
     */
    fun checkUrl(webview: WebView?, uri: Uri?): Boolean {
        var result = false
        val url: String = uri.toString()
        Log.e("ssb", url)
        // 전화걸기
        if (url.startsWith("tel:")) {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
            result = true
            // 이메일 보내기
        } else if (url.startsWith("mailto:")) {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
            result = true
        }
        return result
    }

    /**
     * When the WebView has history, the page's backRouter function handles the navigation instead
     * of WebView.goBack; with no history, the default back action runs.
     */
    override fun onBackPressed() {
        if (webview.canGoBack()) {
            webview.loadUrl("javascript:backRouter()")
        } else {
            super.onBackPressed()
        }
    }

    fun pageFinishedAction(uri: Uri?) {

    }

    fun showProgress() {
        progress_layout.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progress_layout.visibility = View.GONE
    }

    /**
     * Fades lay_intro from 1 to 0 over 350 ms and then hides it, on both end and cancel. If
     * AnimationUtil returns no animator, it hides at once. Calling it when the intro is already
     * hidden does nothing.
     */
    fun introHideAnimation() {
        if (lay_intro.visibility == View.VISIBLE) {
            val animator = AnimationUtil.getAlpha(lay_intro, 350, 1f, 0f)
            if (animator != null) {
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        lay_intro.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        lay_intro.visibility = View.GONE
                    }

                    override fun onAnimationStart(animation: Animator) {

                    }
                })
                animator.start()
            } else {
                lay_intro.visibility = View.GONE
            }
        }
    }

    /**
     * The color must be six hex digits without "#", and opacity a number from 0 to 1. For example,
     * "0.5" gives (0.5*255).toInt() = 127, which is "7f", so "336699" becomes "#7f336699". An
     * out-of-range or non-numeric opacity keeps "ff", while a malformed color makes
     * Color.parseColor throw. Clearing the translucent flag and setting the bar-background flag
     * are what let statusBarColor take effect.
     */
    fun statusChange(color: String, opacity: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var opacityHexString: String = "ff";
            var floatOpacity = opacity.toFloatOrNull();
            if (floatOpacity != null && floatOpacity <= 1.0f && floatOpacity >= 0.0f) {
                opacityHexString = String.format("%02x", (floatOpacity * 255).toInt())
            }

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#$opacityHexString$color")
        }
    }

    /**
     * If any one of the five permissions is missing, all five are requested together in one
     * dialog.
     */
    private fun checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                    ),
                    REQUEST_PERMISSION
                )

            }
        }
    }

    /**
     * Removing a name that is not registered changes nothing; updates stop once no names remain.
     */
    fun stopLocationAction(callback: String?) {
        mLocationCallbacks.remove(callback);
        if (mLocationCallbacks.size <= 0) {
            stopLocation()
        }
    }

    /**
     * Adds the name only if it is absent, so each function gets one push per fix, then asks for
     * updates again, which replaces the existing request.
     */
    fun startLocationAction(callback: String) {
        if (!mLocationCallbacks.contains(callback)) {
            mLocationCallbacks.add(callback)
        }
        if (mLocationCallbacks.size > 0) {
            startLocation()
        }
    }
}
