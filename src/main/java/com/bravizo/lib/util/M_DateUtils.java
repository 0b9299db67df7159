/*
 * Formats epoch-millisecond timestamps with SimpleDateFormat in the device's default time zone,
 * and turns the distance from now into short relative Chinese labels.
 */
package com.bravizo.lib.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class M_DateUtils {

	public static String getyyyyMMdd(long date_time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(date_time));
	}

	public static String getMMdd(long date_time) {
		return new SimpleDateFormat("MM-dd").format(new Date(date_time));
	}

	public static String getMMddHHmm(long date_time) {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(date_time));
	}
	public static String getHHmm(long date_time) {
		return new SimpleDateFormat("HH:mm").format(new Date(date_time));
	}
	public static String getYYMMddHHmm(long date_time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(date_time));
	}
	/**
	 * Works on the absolute distance, so future times also get "ago" labels, and the hour shown
	 * for "yesterday" comes from now when the time lies ahead.
	 */
	public static String getFriendlyDateTime(long date_time) {
		Date date_now = new Date();
		Date date_coming = new Date(date_time);
		long fb_now = date_now.getTime();
		Date date_result = null;
		long time = 0;
		if (date_time > fb_now) {
			time = date_time - fb_now;
			date_result = date_now;
		} else {
			time = fb_now - date_time;
			date_result = date_coming;
		}
		if(time < 1000){
			return "刚刚";
		}
		time = time / 1000;
		// The check is strictly greater, so one day means 24 to 48 hours; months count as 30 days
		// and years as 360, so 400 days gives "1年前" and 359 days gives "11个月前".
		if (time > 24 * 60 * 60) {
			long days = time / (24 * 60 * 60);
			if (days == 1) {
				// Hours and minutes are not zero-padded, so 09:05 shows as 9:5.
				return "昨天" + "("
						+ date_result.getHours() + ":" + date_result.getMinutes()
						+ ")";
			} else if (days < 30) {
				return days + "天前";
			} else if (days < 360) {
				return days / 30 + "个月前";
			} else {
				return days / 360 + "年前";
			}

		} else if (time > 60 * 60) {
			return time / (60 * 60) + "小时前";
		} else if (time > 60) {
			return time / 60 + "分钟前";
		} else {

			return time + "秒前";
		}

	}
	/**
	 * Measures from 23:59:59 today, so any time earlier today stays within one day and shows "今天",
	 * while 10:00 yesterday is about 38 hours away, counts as 1 day and shows "昨天".
	 */
	public static String getFriendlyDate(long date_time) {
		Calendar calendar = new GregorianCalendar();
		calendar.set(Calendar.HOUR_OF_DAY,23);
		calendar.set(Calendar.MINUTE,59);
		calendar.set(Calendar.SECOND,59);
		long currentTime=calendar.getTimeInMillis();
		long time = 0;
		if (date_time > currentTime) {
			time = date_time - currentTime;
		} else {
			time = currentTime - date_time;
		}
		time = time / 1000;
		if (time > 24 * 60 * 60) {
			long days = time / (24 * 60 * 60);
			if (days == 1) {
				return "昨天";
			} else if (days == 2) {
				return "前天";
			}
			else if (days < 30) {
				return days + "天前";
			} else if (days < 360) {
				return days / 30 + "个月前";
			} else {
				return days / 360 + "年前";
			}

		} else {
			return"今天";
		}
	}

	/**
	 * Anything within one day shows HH:mm, up to 365 days shows MM-dd HH:mm, and beyond that shows
	 * the full year.
	 */
	public static String getFriendlyDateForMessageDetail(long date_time) {
		Date date_now = new Date();
		Date date_coming = new Date(date_time);
		long fb_now = date_now.getTime();
		long time = 0;
		if (date_time > fb_now) {
			time = date_time - fb_now;
		} else {
			time = fb_now - date_time;
		}
		time = time / 1000;
		if (time > 24 * 60 * 60) {
			if(time/(24 * 60 * 60) < 365){
				return getMMddHHmm(date_time);
			}
			return getYYMMddHHmm(date_time);

		} else {
			return getHHmm(date_time);
		}
	}

}
