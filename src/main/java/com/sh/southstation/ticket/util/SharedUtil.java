/*
 * String key-value store over one private SharedPreferences file. Reads return defValue for a
 * missing key, and writes are committed synchronously before returning.
 */
package com.sh.southstation.ticket.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

/**
 * 本地保存的字符串设置。所有 Context 都读写同一个文件。
 */
public class SharedUtil {

	private static final String SHARE_NAME = "ticket_share";

	public static String getSharedPreferencesValue(Context context, String key, String defValue) {
		return getShared(context).getString(key, defValue);
	}

	public static void setSharedPreferences(Context context, String key, String value) {
		getShared(context).edit().putString(key, value).commit();
	}

	/**
	 * HoloEverywhere 的 Application 和 Activity 把 getSharedPreferences 交给它的偏好设置模块，
	 * 本应用没有这个模块（调用会抛出 "PreferenceFramework not found"），所以从最底层的 Context
	 * 取系统的 SharedPreferences。
	 */
	private static SharedPreferences getShared(Context context) {
		// Unwraps wrapper layers until it reaches a context with no base context.
		// getSharedPreferences is then called on that bottom platform context.
		while (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() != null) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
	}
}
