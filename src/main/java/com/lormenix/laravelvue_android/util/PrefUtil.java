package com.lormenix.laravelvue_android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * SharedPreference 관리 클래스
 */
public class PrefUtil {
	
	private static PrefUtil mInstance = null;
	
	private Context mContext = null;
	private SharedPreferences mPref = null;
	private SharedPreferences.Editor mEdit = null;
	
	/**
	 * 싱글톤 호출 메소드
	 * 
	 * @return PrefUtil 객체
	 */
	public static PrefUtil getInstance(Context context) {
		
		// This is not synchronized, so concurrent first calls could create two instances. Only the
		// application context is kept, which avoids holding on to an Activity.
		if (mInstance==null) {
			mInstance = new PrefUtil(context);
		}
		
		return mInstance;
	}
	
	/**
	 * 생성자
	 */
	private PrefUtil(Context context) {
		mContext = context.getApplicationContext();
		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// A single shared editor is reused by put and remove, and each commit writes every pending
		// change.
		mEdit = mPref.edit();
	}
	
	/**
	 * SharedPreferences 전체 데이터
	 * 
	 * @return Map<String, ?>
	 */
	public Map<String, ?> getAll() {
		return mPref.getAll();
	}
	
	/**
	 * boolean 데이터 조회
	 * 
	 * @param key 키값
	 * @return boolean
	 */
	public boolean getBoolean(String key) {
		
		return getBoolean(key, false);
	}
	
	/**
	 * boolean 데이터 조회
	 * 
	 * @param key 키값
	 * @param defaultValue 기본값
	 * @return boolean
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		try {
			// A null or empty key returns the default without touching storage. A stored value of
			// another type throws a ClassCastException, which the catch also turns into the
			// default.
			if (key==null || key.equals("")) return defaultValue;
			return mPref.getBoolean(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * float 데이터 조회
	 * 
	 * @param key 키값
	 * @return float
	 */
	public float getFloat(String key) {
		return getFloat(key, 0.0f);
	}
	
	/**
	 * float 데이터 조회
	 * 
	 * @param key 키값
	 * @param defaultValue 기본값
	 * @return float
	 */
	public float getFloat(String key, float defaultValue) {
		try {
			if (key==null || key.equals("")) return defaultValue;
			return mPref.getFloat(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * int 데이터 조회
	 * 
	 * @param key 키값
	 * @return int
	 */
	public int getInt(String key) {
		return getInt(key, 0);
	}
	
	/**
	 * int 데이터 조회
	 * 
	 * @param key 키값
	 * @param defaultValue 기본값
	 * @return int
	 */
	public int getInt(String key, int defaultValue) {
		try {
			if (key==null || key.equals("")) return defaultValue;
			return mPref.getInt(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * long 데이터 조회
	 * 
	 * @param key 키값
	 * @return long
	 */
	public long getLong(String key) {
		return getLong(key, 0L);
	}
	
	/**
	 * long 데이터 조회
	 * 
	 * @param key 키값
	 * @param defaultValue 기본값
	 * @return long
	 */
	public long getLong(String key, long defaultValue) {
		try {
			if (key==null || key.equals("")) return defaultValue;
			return mPref.getLong(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * String 데이터 조회
	 * 
	 * @param key 키값
	 * @return String
	 */
	public String getString(String key) {
		return getString(key, null);
	}
	
	/**
	 * String 데이터 조회
	 * 
	 * @param key 키값
	 * @param defaultValue 기본값
	 * @return String
	 */
	public String getString(String key, String defaultValue) {
		try {
			if (key==null || key.equals("")) return defaultValue;
			return mPref.getString(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * SharedPreferences 데이터 저장
	 * 
	 * @param key 키값
	 * @param value 저장할 데이터 (boolean, float, integer, long, string)
	 * @return 성공여부
	 */
	public boolean put(String key, Object value) {
		
		// Only Boolean, Float, Integer, Long and String are stored. Any other type, or a null
		// value, returns false without writing anything.
		if (key==null || key.equals("") || value==null) return false;
		
		if (value instanceof Boolean) {
			mEdit.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			mEdit.putFloat(key, (Float) value);
		} else if (value instanceof Integer) {
			mEdit.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			mEdit.putLong(key, (Long) value);
		} else if (value instanceof String) {
			mEdit.putString(key, (String) value);
		} else {
			return false;
		}
		
		// commit writes synchronously and reports whether the write succeeded, so avoid calling
		// this on the main thread for large data.
		return mEdit.commit();
	}
	
	/**
	 * SharedPreferences 데이터 삭제
	 * 
	 * @param key 키값
	 * @return 성공여부
	 */
	public boolean remove(String key) {
		if (key==null || key.equals("")) return false;
		
		mEdit.remove(key);
		return mEdit.commit();
	}

}
