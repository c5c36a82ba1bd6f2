/*
 * Small HTTP client. open escapes the address and applies the timeouts. get and post send the
 * request and hand the connection to readText, and download streams the body into a file. Every
 * public method disconnects in a finally block, so the connection is released whether the call
 * returns a value, returns null or throws.
 */
package com.sh.southstation.ticket.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * 基于 HttpURLConnection 的 http 请求，文本按 UTF-8 读写
 */
public class HttpConnecter {

	/**
	 * In milliseconds. A connect or read that runs past these limits throws SocketTimeoutException
	 * to the caller.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;

	private static final int READ_TIMEOUT = 30 * 1000;

	private static final String CHARSET = "UTF-8";

	/**
	 * GET uri，返回去掉首尾空白的响应正文；响应码不是 200 时返回 null。
	 */
	public static String get(String uri) throws IOException {
		HttpURLConnection conn = open(uri);
		try {
			return readText(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 以 application/x-www-form-urlencoded 表单 POST 参数，返回值同 get。
	 */
	public static String post(String uri, ArrayList<NameValuePair> formparams) throws IOException {
		HttpURLConnection conn = open(uri);
		try {
			StringBuilder body = new StringBuilder();
			if (formparams != null) {
				for (int i = 0; i < formparams.size(); i++) {
					if (i != 0) {
						body.append('&');
					}
					NameValuePair param = formparams.get(i);
					// Names and values are form-encoded, so "a b&c" is sent as a+b%26c; a null
					// value is sent as an empty one.
					body.append(URLEncoder.encode(param.getName(), CHARSET));
					body.append('=');
					body.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), CHARSET));
				}
			}
			// Uses the byte length, not the character length, because the fixed-length mode below
			// must match exactly; "上海" is 2 chars but 6 bytes.
			byte[] bytes = body.toString().getBytes(CHARSET);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// Must be set before getOutputStream; the body is then streamed with a Content-Length
			// instead of being buffered.
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			return readText(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 下载 uri 到 file，成功返回 true；响应码不是 200 时返回 false。
	 */
	public static boolean download(File file, String uri) throws IOException {
		HttpURLConnection conn = open(uri);
		try {
			// Checked before the file is opened, so a non-200 response leaves any existing file
			// untouched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				// If reading fails midway, the exception propagates after both streams are closed,
				// leaving a partly written file.
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String uri) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(escape(uri)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * 和 Android 的 HttpURLConnection 一样，把地址中的空格、控制字符和非 ASCII 字符按 UTF-8 转义，
	 * 例如 "?a=上海" 变为 "?a=%E4%B8%8A%E6%B5%B7"。已转义的 %XX 不变。
	 */
	private static String escape(String uri) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Steps by code point, so a character outside the BMP, stored as two chars, is encoded
		// once as four UTF-8 bytes.
		for (int i = 0; i < uri.length(); ) {
			int cp = uri.codePointAt(i);
			i += Character.charCount(cp);
			// Printable ASCII from '!' to '~' passes through, including '%', so existing %XX
			// sequences survive. Space, control characters, DEL and non-ASCII are escaped; for
			// example, a space becomes %20.
			if (cp > ' ' && cp < 0x7f) {
				sb.append((char) cp);
			} else {
				byte[] bytes = new String(Character.toChars(cp)).getBytes(CHARSET);
				for (int j = 0; j < bytes.length; j++) {
					sb.append('%');
					// The mask undoes sign extension: byte 0xE4 is -28 in Java, -28 >> 4 is -2,
					// and -2 & 0x0f is 14, the digit E.
					sb.append(Character.toUpperCase(Character.forDigit((bytes[j] >> 4) & 0x0f, 16)));
					sb.append(Character.toUpperCase(Character.forDigit(bytes[j] & 0x0f, 16)));
				}
			}
		}
		return sb.toString();
	}

	private static String readText(HttpURLConnection conn) throws IOException {
		// getResponseCode sends the request if it has not gone yet. Any status other than 200
		// gives null without reading the body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		Reader reader = new InputStreamReader(conn.getInputStream(), CHARSET);
		try {
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[4096];
			int len;
			while ((len = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, len);
			}
			// 调用方按首尾的 { } 判断是否为 JSON，结尾的换行不应影响判断
			return sb.toString().trim();
		} finally {
			reader.close();
		}
	}
}
