/*
 * Formats millisecond times as strings with SimpleDateFormat, and parses a fixed-position date
 * string back to milliseconds through one shared Calendar; formatting failures give a fallback
 * string instead of an exception.
 */
package com.sh.southstation.ticket.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtils {
    private static final Calendar mCalendar = Calendar.getInstance();

	/**
	 * 获取现在时间
	 * @return 返回yyyyMMddHHmmss格式的时间字符串
	 */
	public static String getDateStr() {
		// If formatting throws, the result is the raw millisecond count as text.
		String str = "" + System.currentTimeMillis();
		try {
			Date currentTime = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			str = formatter.format(currentTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 传入long型时间 格式 返回指定格式的时间字符串
	 * @param time 毫秒时间
	 * @param format 日期格式
	 * @return 格式化后的时间字符串
	 */
	public static String getDateStr(long time, String format) {
		String str = "";
		try {
			Date currentTime = new Date(time);
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			str = formatter.format(currentTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

    public static long getTimeInMillis(int year, int month, int date) {
        // Only year, month and day are set, and month is zero-based; the time-of-day fields keep
        // whatever the shared Calendar already holds.
        mCalendar.set(year, month, date);
        return mCalendar.getTimeInMillis();
    }

    /**
     *
     * @param time 日期格式
     * @return 日期对应的毫秒时间，解析失败时返回当前时间
     */
    public static long getTimeInMillis(String time) {
        if (StringUtils.isNull(time) || time.length() < 10) {
            return System.currentTimeMillis();
        }
        // Reads fixed positions (year at 0-3, month at 5-6, day at 8-9) and skips the separators
        // between them; month text 03 becomes 2 for Calendar. A non-positive year or day, or a
        // negative month, falls back to the current time.
        int year = StringUtils.str2Int(time.substring(0, 4), -1);
        int month = StringUtils.str2Int(time.substring(5, 7), -1) - 1;
        int day = StringUtils.str2Int(time.substring(8, 10), -1);
        if (year <=0 || month < 0 || day <=0) {
            return System.currentTimeMillis();
        }
        return getTimeInMillis(year, month, day);
    }
}
