package com.belvivo.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * 로그 출력 및 파일 저장 클래스
 */
public class Logger {
	
	private static final boolean IS_CONSOLE_LOG = true;
	private static final boolean IS_FILE_LOG = true;

	private static Logger mInstance = null;

	/**
	 * 로그 타입
	 */
	private enum LOG_TYPE {
		VERBOSE("V"),
		DEBUG("D"),
		INFO("I"),
		WARN("W"),
		ERROR("E");

		String value = null;

		LOG_TYPE(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	private String mLogFilePath = null;

	/**
	 * 싱글톤 호출 메소드
	 * 
	 * @return Logger 객체
	 */
	public static Logger getInstance(Context context) {
		// Each call resets the file path from the newest context, because the external files
		// directory can become unavailable.
		if (mInstance == null) {
			mInstance = new Logger(context);
		} else {
			mInstance.setLogFilePath(context);
		}

		return mInstance;
	}

	public static void v(Context context, String tag, String msg) {
		Logger.getInstance(context).v(tag, msg);
	}

	public static void d(Context context, String tag, String msg) {
		Logger.getInstance(context).d(tag, msg);
	}

	public static void i(Context context, String tag, String msg) {
		Logger.getInstance(context).i(tag, msg);
	}

	public static void w(Context context, String tag, String msg) {
		Logger.getInstance(context).w(tag, msg);
	}

	public static void e(Context context, String tag, String msg) {
		Logger.getInstance(context).e(tag, msg);
	}

	/**
	 * 생성자
	 */
	private Logger(Context context) {

		setLogFilePath(context);
	}

	/**
	 * 로그 파일 위치 설정
	 */
	private void setLogFilePath(Context context) {

		try {
			// getExternalFilesDir returns null when storage is unavailable. The resulting
			// exception leaves the path null.
			mLogFilePath = context.getExternalFilesDir(null).getAbsolutePath() + "/log";
		} catch (Exception e) {
			// 외부 저장소 경로를 얻지 못하면 로그 파일 경로를 비워 둔다
			mLogFilePath = null;
		}
	}

	/**
	 * 파일쓰기
	 * 
	 * @param content
	 * @return 성공여부
	 */
	private boolean fileWrite(String content) {
		boolean isSuccess = true;

		try {
			/////////////////////////////////////////////////////////////////
			// 저장할 파일위치 설정
			File logFile = new File(mLogFilePath, getLogTextFileName());
			if (!logFile.getParentFile().exists()) {
				logFile.getParentFile().mkdirs();
			}

			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			/////////////////////////////////////////////////////////////////

			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
			buf.append(content);
			buf.newLine();
			buf.close();
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * 로그 파일 이름 생성 (ex, (20170101) log.dat)
	 * 
	 * @return 로그 파일 이름 문자열
	 */
	private String getLogTextFileName() {
		String RtnString = "log.dat";
		try {
			DecimalFormat df2 = new DecimalFormat("00");
			DecimalFormat df4 = new DecimalFormat("0000");
			Calendar c = Calendar.getInstance();
			// MONTH is zero-based, hence the +1. For example, 5 January 2017 gives "(20170105)
			// log.dat".
			RtnString = "(" + df4.format(c.get(Calendar.YEAR)) + df2.format(c.get(Calendar.MONTH) + 1) + df2.format(c.get(Calendar.DAY_OF_MONTH)) + ") " + RtnString;
		} catch (Exception e) {
		}
		return RtnString;
	}

	/**
	 * 현재 시간 스트링을 리턴
	 * 
	 * @return yyyy-MM-dd HH:mm:ss SSS 형식의 시간 텍스트 반환 (ex, 2017-01-01 13:05:03 123)
	 */
	private String getNowTimeText() {
		String RtnString = null;
		try {
			DecimalFormat df2 = new DecimalFormat("00");
			DecimalFormat df3 = new DecimalFormat("000");
			DecimalFormat df4 = new DecimalFormat("0000");
			Calendar c = Calendar.getInstance();
			RtnString = df4.format(c.get(Calendar.YEAR)) + "-" + df2.format(c.get(Calendar.MONTH) + 1) + "-" + df2.format(c.get(Calendar.DAY_OF_MONTH)) + " "
					+ df2.format(c.get(Calendar.HOUR_OF_DAY)) + ":" + df2.format(c.get(Calendar.MINUTE)) + ":" + df2.format(c.get(Calendar.SECOND)) + " "
					+ df3.format(c.get(Calendar.MILLISECOND));
		} catch (Exception e) {
		}
		return RtnString;
	}

	/**
	 * 파일에 쓸 내용을 생성 가공
	 * 
	 * @param LogType
	 * @param tag
	 * @param msg
	 * @return 저장할 내용 텍스트를 반환
	 */
	private String getFileContent(LOG_TYPE LogType, String tag, String msg) {
		String RtnString = null;
		try {
			// A failed timestamp would appear as "null" inside the line rather than dropping the
			// entry.
			RtnString = LogType.getValue() + " ::: " + getNowTimeText() + " ::: " + tag + " ::: " + msg;
		} catch (Exception e) {
		}
		return RtnString;
	}

	/**
	 * Verbose Log 출력 및 파일 저장
	 * 
	 * @param tag
	 *            로그태그
	 * @param msg
	 *            로그메시지
	 */
	public void v(String tag, String msg) {

		if (IS_CONSOLE_LOG)
			Log.v(tag, msg);

		// Every call opens, appends to and closes the file on the caller's thread, so heavy
		// logging costs disk I/O.
		if (IS_FILE_LOG)
			fileWrite(getFileContent(LOG_TYPE.VERBOSE, tag, msg));
	}

	/**
	 * Debug Log 출력 및 파일 저장
	 * 
	 * @param tag
	 *            로그태그
	 * @param msg
	 *            로그메시지
	 */
	public void d(String tag, String msg) {

		if (IS_CONSOLE_LOG)
			Log.d(tag, msg);

		if (IS_FILE_LOG)
			fileWrite(getFileContent(LOG_TYPE.DEBUG, tag, msg));
	}

	/**
	 * Info Log 출력 및 파일 저장
	 * 
	 * @param tag
	 *            로그태그
	 * @param msg
	 *            로그메시지
	 */
	public void i(String tag, String msg) {
		
		if (IS_CONSOLE_LOG)
			Log.i(tag, msg);

		if (IS_FILE_LOG)
			fileWrite(getFileContent(LOG_TYPE.INFO, tag, msg));
	}

	/**
	 * Warning Log 출력 및 파일 저장
	 * 
	 * @param tag
	 *            로그태그
	 * @param msg
	 *            로그메시지
	 */
	public void w(String tag, String msg) {

		if (IS_CONSOLE_LOG)
			Log.w(tag, msg);

		if (IS_FILE_LOG)
			fileWrite(getFileContent(LOG_TYPE.WARN, tag, msg));
	}

	/**
	 * Error Log 출력 및 파일 저장
	 * 
	 * @param tag
	 *            로그태그
	 * @param msg
	 *            로그메시지
	 */
	public void e(String tag, String msg) {

		if (IS_CONSOLE_LOG)
			Log.e(tag, msg);

		if (IS_FILE_LOG)
			fileWrite(getFileContent(LOG_TYPE.ERROR, tag, msg));
	}
}
