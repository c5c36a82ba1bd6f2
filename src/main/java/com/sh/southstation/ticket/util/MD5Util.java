/*
 * Computes the MD5 digest of a string's UTF-8 bytes and formats it as lowercase hex through the
 * HEX table.
 */
package com.sh.southstation.ticket.util;

import java.security.MessageDigest;

public class MD5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * UTF-8 文本的 MD5，32 位小写十六进制。例如 "" 为 d41d8cd98f00b204e9800998ecf8427e。
	 */
	public static String md5(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (int i = 0; i < bytes.length; i++) {
				// Two digits per byte, high nibble first; the & 0x0f drops the sign extension of
				// negative bytes.
				sb.append(HEX[(bytes[i] >> 4) & 0x0f]);
				sb.append(HEX[bytes[i] & 0x0f]);
			}
			return sb.toString();
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}
		return "";
	}
}
