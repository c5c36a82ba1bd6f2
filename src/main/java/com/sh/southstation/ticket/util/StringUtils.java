package com.sh.southstation.ticket.util;

public class StringUtils {

	/**
	 * null、空白或文字 "null"（JSON 的 null 转成字符串后就是它）都算空。
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	/**
	 * 转为整数，不能转换时返回 defValue。例如 "12" 为 12，"12.5" 和 "" 为 defValue。
	 */
	public static int str2Int(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/**
	 * 转为浮点数，不能转换时返回 defValue。
	 */
	public static float str2Float(String str, float defValue) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}
}
