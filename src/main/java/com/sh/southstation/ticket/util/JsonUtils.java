/*
 * Hands JSON binding to ObjectMapper and looks up one top-level value by key, ignoring case.
 */
package com.sh.southstation.ticket.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
	/**
	 * 待解析的字符串直接转为对象
	 * @param object
	 * @return
	 */
	public static<T> T bindData(Object object,Class<T> cls) {
		// The JSON text comes from object.toString(), so a null object throws here.
		return ObjectMapper.bindModel(object.toString(),cls);
	}
	
	/**
	 * 待解析的字符串直接转为对象集合
	 * @param object
	 * @return
	 */
	public static<T> List<T> bindDataList(Object object,Class<T> cls) {
		return ObjectMapper.bindModelList(object.toString(),cls);
	}
	
	public static Map bindDataToMap(String content) {
		return ObjectMapper.bindDataToMap(content);
	}

	/**
	 * 解析json字符串获取value（key不区分大小写）
	 * @param json
	 * @param key
	 * @return
	 */
	public static String getValue(String json , String key) {
		String value = null;
		// Only text that starts with { and ends with } is parsed. Any other text, a key with no
		// match or a parse error returns null. For {"Name":"a"} and key name, the result is a.
		if (json != null && key != null && (json.startsWith("{") && json.endsWith("}"))) {
			try {
				JSONObject mjson = new JSONObject(json);
				Iterator it = mjson.keys();
				while (it.hasNext()) {
					String name = it.next().toString();
					if (name.equalsIgnoreCase(key)) {
						value  = mjson.get(name).toString();
						break;
					}
				}
			} catch (JSONException e) {
				LogDebugger.exception(e.getMessage());
			}
		}
		return value;
	}
}
