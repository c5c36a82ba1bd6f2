/*
 * Static settings: the server address, plus the logged-in user and the route history, both kept as
 * strings in shared preferences through SharedUtil.
 */
package com.sh.southstation.ticket.config;

import android.content.Context;

import com.sh.southstation.ticket.model.UserModel;
import com.sh.southstation.ticket.util.JsonUtils;
import com.sh.southstation.ticket.util.ObjectMapper;
import com.sh.southstation.ticket.util.SharedUtil;
import com.sh.southstation.ticket.util.StringUtils;

public class Config {

	/**
	 * 票务服务器地址，以 "/" 结尾。由系统属性 ticket.domain 设置，默认是本机的替身服务器。
	 */
	public static String DOMAIN = System.getProperty("ticket.domain", "http://localhost:8080/");

	private static final String SHARE_USER = "SHARE_USER";

	private static final String SHARE_COLLECTION = "SHARE_COLLECTION";

	/**
	 * 当前登录用户，从不返回 null。未登录时是一个空的 UserModel，其 memberId 为 ""，
	 * 所以 StringUtils.isNull(getUser(ctx).getMemberId()) 即表示未登录。
	 */
	public static UserModel getUser(Context context) {
		UserModel user = null;
		// A missing key and a stored "" both skip parsing.
		String json = SharedUtil.getSharedPreferencesValue(context, SHARE_USER, "");
		if (!StringUtils.isNull(json)) {
			user = JsonUtils.bindData(json, UserModel.class);
		}
		// If bindData gives null, an empty UserModel is returned as well.
		return user == null ? new UserModel() : user;
	}

	/**
	 * 保存登录用户；user 为 null 时退出登录。
	 */
	public static void setUser(Context context, UserModel user) {
		String json = "";
		if (user != null) {
			json = ObjectMapper.bindJson(user);
		}
		// A null from bindJson is stored as "", so the key never holds null and getUser reads it
		// as logged out.
		SharedUtil.setSharedPreferences(context, SHARE_USER, json == null ? "" : json);
	}

	/**
	 * 记录查询过的线路（如 "上海-南京"），最近的在前，不重复，以 "##" 分隔。
	 */
	public static void saveCollection(Context context, String route) {
		String saved = SharedUtil.getSharedPreferencesValue(context, SHARE_COLLECTION, "");
		// Example: saved "A##B##" with route "B" gives "B##A##". The new route goes first and its
		// older copy is skipped.
		String routes = route + "##";
		// An empty history splits into one "" element, which isNull skips.
		String[] items = saved.split("##");
		for (int i = 0; i < items.length; i++) {
			if (!StringUtils.isNull(items[i]) && !items[i].equals(route)) {
				routes += items[i] + "##";
			}
		}
		SharedUtil.setSharedPreferences(context, SHARE_COLLECTION, routes);
	}
}
