package com.sh.southstation.ticket.util;

import java.lang.reflect.Method;
import java.util.Locale;

public class ModelReflector {

	/**
	 * 调用 model 的 set<Key>(String)，key 首字母大写。例如 "stationFormList" 调用
	 * setStationFormList(value)。没有这个 setter 的 key 被忽略。
	 */
	public static void setProperty(Object model, String key, String value) {
		try {
			String name = "set" + key.substring(0, 1).toUpperCase(Locale.ENGLISH) + key.substring(1);
			Method method = model.getClass().getMethod(name, String.class);
			method.invoke(model, value);
		} catch (NoSuchMethodException e) {
			// 没有对应的 setter，忽略
		} catch (Exception e) {
			LogDebugger.exception("setProperty " + key + " " + e.toString());
		}
	}
}
