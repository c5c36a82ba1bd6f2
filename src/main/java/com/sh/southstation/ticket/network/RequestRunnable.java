/*
 * Performs one HTTP request on whatever thread runs it and reports the parsed reply through two
 * hooks. run sends a GET or POST through HttpConnecter, turns a JSON-looking reply into a map with
 * JsonUtils, and calls onSuccess when its status starts with "true"; any other outcome calls
 * onFailure. Subclasses override the hooks, which execute on the running thread.
 */
package com.sh.southstation.ticket.network;

import com.sh.southstation.ticket.util.JsonUtils;
import com.sh.southstation.ticket.util.LogDebugger;
import com.sh.southstation.ticket.util.MD5Util;
import com.sh.southstation.ticket.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * http请求线程
 */
public class RequestRunnable implements Runnable {

	public final String TAG = "Request";
	public static final String GET = "get";
	public static final String POST = "post";
	private String uri;
	private String method = GET;
	private ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>();
	private ArrayList<File> attachments = new ArrayList<File>();

	public RequestRunnable(String uri) {
		this(uri, GET, null);
	}

	public RequestRunnable(String uri, String method,
			ArrayList<NameValuePair> formparams) {
		this.uri = uri;
		this.method = method;
		this.formparams = formparams;
	}

	public RequestRunnable(String uri, String method,
			ArrayList<NameValuePair> formparams, ArrayList<File> attachments) {
		this.uri = uri;
		this.method = method;
		this.formparams = formparams;
		this.attachments = attachments;
	}

	protected void onSuccess(Map<?, ?> datamap) {

	}

	protected void onFailure(Map<?, ?> datamap) {

	}

	public void run() {
		// The uri is logged with everything from the first '?' on removed, so "/a?x=1" prints as
		// "/a".
		System.out.println("Request "
				+ this.uri.replaceAll("\\?.*", ""));
		String filename = this.getFullUri(this.uri, this.formparams);
		filename = MD5Util.md5(filename);
		String response = null;
		try {
			// A method other than GET or POST leaves response null and ends in the failure branch.
			if (method.equals(GET)) {
				// GET appends formparams to the uri.
				response = HttpConnecter.get(getFullUri(uri, formparams));
			} else if (method.equals(POST)) {
				response = HttpConnecter.post(uri, formparams);
			}
		} catch (Exception ioe) {
			// Any exception is reduced to a null response, so the request still ends in onFailure.
			response = null;
			LogDebugger.error(TAG, ioe.toString());
		}

		Map<String, String> datamap = new HashMap<String, String>();

		// A reply is parsed only if its first character is '{' and its last is '}'; leading or
		// trailing whitespace sends it to the failure branch.
		if (response != null && response.startsWith("{")
				&& response.endsWith("}")) {

			datamap = JsonUtils.bindDataToMap(response);
			String result = datamap.get("status");

			if (!StringUtils.isNull(result) && result.startsWith("true")) {
				onSuccess(datamap);
			} else {
				onFailure(datamap);
			}
		} else {
			StringBuilder error = new StringBuilder();
			error.append("response data is not json format.");
			error.append(response == null ? "null" : response);
			LogDebugger.exception(error.toString());
			// This built map gives onFailure the same status and msg keys that a server reply
			// would carry.
			datamap.put("status", "false");
			datamap.put("msg", "网络不好，操作失败");
			onFailure(datamap);
		}
	}

	/**
	 * Params are joined as name=value pairs with '&' in list order, without encoding. For example,
	 * "/a" with (x,1),(y,2) gives "/a?x=1&y=2", and a null or empty list returns baseuri
	 * unchanged.
	 */
	public String getFullUri(String baseuri,
			ArrayList<NameValuePair> formparams) {
		if (formparams == null || formparams.size() <= 0) {
			return baseuri;

		} else {
			String params = "";
			for (int i = 0; i < formparams.size(); i++) {
				if (i != 0) {
					params += "&";
				}
				NameValuePair param = formparams.get(i);
				params += param.getName() + "=" + param.getValue();
			}
			return baseuri + "?" + params;
		}
	}
}
