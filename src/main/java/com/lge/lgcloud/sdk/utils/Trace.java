/*
 * Sends debug, info and error messages to the Android log under one shared tag.
 */
package com.lge.lgcloud.sdk.utils;

import android.util.Log;

public class Trace {

	private static final String LOGTYPE = "::LG Cloud Trace::";

	public static void Debug(String msg) {
		Log.d(LOGTYPE, msg);
	}

	public static void Print(String msg) {
		Log.i(LOGTYPE, msg);
	}

	public static void Error(String msg) {
		Log.e(LOGTYPE, msg);
	}

}
