/*
 * STATISTICS STAND-IN, not Baidu's mobile statistics SDK. It stands in for
 * com.baidu.mobstat.StatService so that the app builds and runs without the real SDK. It records
 * and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Fragment fragment) {
	}

	public static void onPause(Fragment fragment) {
	}
}
