package com.dk.hello.util;

import android.util.Log;

import com.dk.hello.Application;

/**
 * Class: LogHelper<br>
 * Description: 各类型日志输出
 * <p>
 */
public class LogHelper { 

	/**
	 * Every message is prefixed with this text so all app output can be filtered by one string,
	 * while the tag stays the calling class's simple name.
	 */
	private static String prefix = "lumen ";
	
	/**
	 * Function: i
	 * * Description: info级别输出日志信息<br>
	 * Input: clazz 日志输出所在类 <br>
	 * 		  msg 日志信息
	 */
	public static void i (Class<?> clazz, String msg) {
		// A null message is dropped silently rather than logged as the text "null"; clazz is not
		// checked and must be non-null.
		if(msg == null) {
			return;
		}

		// Output happens only when Application.DEBUG is true, so these calls are no-ops in
		// non-debug builds.
		if(Application.DEBUG) {
			Log.i(clazz.getSimpleName(), prefix + msg);
		}
	}
	
	/**
	 * Function: v
	 * * Description: verbose级别输出日志信息<br>
	 * Input: clazz 日志输出所在类 <br>
	 * 		  msg 日志信息
	 */
	public static void v (Class<?> clazz, String msg) {
		if(msg == null) {
			return;
		}

		if(Application.DEBUG) {
			Log.v(clazz.getSimpleName(), prefix + msg);
		}
	}
	
	/**
	 * Function: d
	 * * Description: debug级别输出日志信息<br>
	 * Input: clazz 日志输出所在类 <br>
	 * 		  msg 日志信息
	 */
	public static void d (Class<?> clazz, String msg) {
		if(msg == null) {
			return;
		}

		if(Application.DEBUG) {
			Log.d(clazz.getSimpleName(), prefix + msg);
		}
	}
	
	/**
	 * Function: e
	 * * Description: error级别输出日志信息<br>
	 * Input: clazz 日志输出所在类 <br>
	 * 		  msg 日志信息
	 */
	public static void e (Class<?> clazz, String msg) {
		if(msg == null) {
			return;
		}

		if(Application.DEBUG) {
			Log.e(clazz.getSimpleName(), prefix + msg);

		}
	}
	
	/**
	 * Function: w
	 * * Description: warning级别输出日志信息<br>
	 * Input: clazz 日志输出所在类 <br>
	 * 		  msg 日志信息
	 */
	public static void w (Class<?> clazz, String msg) {
		if(msg == null) {
			return;
		}

		if(Application.DEBUG) {
			Log.w(clazz.getSimpleName(), prefix + msg);

		}
	}
}
