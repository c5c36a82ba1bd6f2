/*
 * Thin wrappers over android.util.Log. exception logs under the fixed tag "ticket", while println
 * writes to standard output instead of the log.
 */
package com.sh.southstation.ticket.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogDebugger {

	private static final String TAG = "ticket";

	// Log 不接受 null 的消息，所以都拼上 ""

	public static void info(String tag, String msg) {
		Log.i(tag, "" + msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, "" + msg);
	}

	public static void exception(String msg) {
		Log.e(TAG, "" + msg);
	}

	public static void println(String msg) {
		System.out.println(msg);
	}
}
