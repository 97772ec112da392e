/*
 * Passes verbose, debug, info and error messages to the Android log only when BuildConfig.DEBUG is
 * true; otherwise each call does nothing, though callers still build the message string.
 */
package com.jaldezo.monitor.util;

import android.util.Log;

import com.pritevo.atcloud.BuildConfig;

/**
 * Logs only in a debug build.
 */
public class LogUtil {
	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.e(tag, msg);
	}
}
