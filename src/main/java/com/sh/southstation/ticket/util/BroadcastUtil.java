/*
 * Sends an Intent as a broadcast, either at once through the Context or later through a wake-up
 * alarm from AlarmManager; a null context or intent makes both calls do nothing.
 */
package com.sh.southstation.ticket.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class BroadcastUtil {
	/**
	 * 发送广播
	 * @param _ctx 传入接受此广播的上下文
	 * @param intent 传入此广播的动作
	 */
	public static void sendBroadcast(final Context _ctx, Intent intent) {
		if (_ctx != null && intent != null) {
			LogDebugger.info("BroadcastUtil","sendBroadcast");
			_ctx.sendBroadcast(intent);
		}
	}
	
	/** 
	 * 延时发送广播
	 * @param _ctx 传入接受此广播的上下文
	 * @param intent 传入此广播的动作
	 * @param time 延时发送的时间 
	 */
	public static void sendBroadcastDelayed(final Context _ctx, Intent intent,
			final long time) {
		//延时发送
		if (_ctx != null && intent != null) {
			// Request code 0 with FLAG_CANCEL_CURRENT cancels an earlier pending broadcast for an
			// equal intent, so only the latest schedule fires.
			PendingIntent pi = PendingIntent.getBroadcast(_ctx, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			if(pi != null){
				AlarmManager alarmMgr = (AlarmManager) _ctx.getSystemService(Context.ALARM_SERVICE);
				// A zero or negative delay becomes 1000 ms, while a time of 500 stays 500.
				long sendTime = time < 1 ?  1000 : time; //延时多久发送
				
				try {
					alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + sendTime, pi);
					LogDebugger.info("BroadcastUtil","sendBroadcastDelayed  time "+sendTime);
				} catch(Exception e) {
					LogDebugger.exception("sendBroadcastDelayed Exception" + e.toString());
				}
			}
		}
	}
}
