/*
 * Reads the device ID and ANDROID_ID and caches each in a static field once a non-null value is
 * read, so later calls skip the lookup; an exception yields an empty string.
 */
package com.sh.southstation.ticket.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class IMEIUtil {

	private static String imei = null;
	private static String android_id = null;
	/**
	 * 获取IMEI序列号
	 * 
	 * @param act
	 * @return
	 */
	public static String getImei(Context act) {
		String str = "";
		if (imei != null) {
			str = imei;
		} else {
			try {
				TelephonyManager phone = (TelephonyManager) act
						.getSystemService(Context.TELEPHONY_SERVICE);
	
				// A null device ID is not cached, so this call returns null and the next call
				// queries again.
				imei = phone.getDeviceId();
	
				str = imei;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	/**
	 * 获取 android_id
	 *
	 * @param act
	 * @return
	 */
	public static String getAndroidId(Context act) {
		String str = "";
		if (android_id != null) {
			str = android_id;
		} else {
			try {
				// Concatenating with "" turns a null setting into the text null, and that text is
				// then cached.
				android_id = "" + Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);

				str = android_id;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return str;
	}

}
