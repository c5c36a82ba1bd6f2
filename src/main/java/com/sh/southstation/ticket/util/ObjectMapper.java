/*
 * Maps between JSON text and plain model objects by reflection. bindJson writes declared fields
 * out, while bindModel and bindModelList fill new instances key by key through ModelReflector.
 * bindDataToMap reduces a response envelope to status, msg and data entries. Failures are logged
 * and return null instead of throwing.
 */
package com.sh.southstation.ticket.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectMapper {
	
	/**
	 * 将java实体对象转换为JSONObject
	 * @param model
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static<T> String bindJson(T model) {
		JSONObject mjson = new JSONObject();
		try {
			Class clazz = model.getClass();
			// Only fields declared on the model's own class are read, not inherited ones. Each
			// non-null value is stored as its toString text, so an int field holding 3 becomes
			// "3".
			Field[] fields = clazz.getDeclaredFields();
			if (fields != null) {
				for (int i = 0; i < fields.length; i++) {
					Field f = clazz.getDeclaredField(fields[i].getName());
					f.setAccessible(true);
					Object value = f.get(model);
					if (value != null) {
						mjson.put(""+fields[i].getName(), ""+value.toString());
					}
				}
			}
			return mjson.toString();
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}
		return null;
	}
	
	/**
	 * 
	 * @param content json字符串
	 * @param cls 
	 * @return
	 */
	public static<T> T bindModel(String content,Class<T> cls) {
		try {
			JSONObject mjson = new JSONObject(content);
			try {
				// Needs an accessible no-argument constructor. Every top-level key is passed to
				// ModelReflector as a string, and nested objects arrive as JSON text.
				T value = cls.newInstance();
				Iterator it = mjson.keys();
				while(it.hasNext()) {
					String key = it.next().toString();
					ModelReflector.setProperty(value, key, mjson.get(key).toString());
				}
				return value;
			} catch (IllegalAccessException e) {
				LogDebugger.exception(e.getMessage());
			} catch (InstantiationException e) {
				LogDebugger.exception(e.getMessage());
			}
		} catch(Exception e) {
			LogDebugger.exception(e.getMessage());
		}
		return null;
	}
	
	public static<T> List<T> bindModelList(String content,Class<T> cls) {
		try {
			JSONArray mjson = new JSONArray(content);
			List<T> mlist = new ArrayList<T>();
			for (int i = 0; i < mjson.length() ; i++) {
				// Elements that fail to bind are dropped, so the list can be shorter than the
				// array.
				T value = bindModel(mjson.get(i).toString(),cls);
				if(value != null){
					mlist.add(value);
				}
			}
			return mlist;
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}
		return null;
	}

	public static Map bindDataToMap(String content) {
		Map map = null;
		String status = "";
		String msg = "";
		String data = "";
		try {
			JSONObject mjson = new JSONObject(content);
			// resultFlag and resultMsg are required: if either is missing, the rest is skipped and
			// empty strings remain. A missing resultData on its own is ignored.
			status = mjson.getString("resultFlag");
			msg = mjson.getString("resultMsg");
			try {
				data = mjson.getString("resultData");
			} catch (Exception e) {
				
			}
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}
		try {
			map = new HashMap();
			map.put("status", status);
			map.put("msg", msg);
			data = StringUtils.isNull(data) ? "" : data;
			map.put("data", data);
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
			map = null;
		}
		return map;
	}
}
