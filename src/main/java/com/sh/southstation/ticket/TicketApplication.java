/*
 * Keeps the running Application in a static field from onCreate, so code without a Context, such
 * as SearchActivity, gets one through getInstance.
 */
package com.sh.southstation.ticket;

import com.sh.southstation.ticket.model.VersionModel;

import org.holoeverywhere.app.Application;

/**
 * 应用入口。HoloEverywhere 的 Activity 要求 Application 是它的 Application 或其子类。
 */
public class TicketApplication extends Application {

	private static TicketApplication mInstance;

	// 启动时取得的版本信息
	private static VersionModel mVersionModel;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		mInstance = this;
	}

	public static TicketApplication getInstance() {
		return mInstance;
	}

	public static void setVersionModel(VersionModel versionModel) {
		mVersionModel = versionModel;
	}
}
