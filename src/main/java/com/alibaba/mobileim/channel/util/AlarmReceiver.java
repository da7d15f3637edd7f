/*
 * Wakes the device periodically. startAwake schedules a repeating wake-up broadcast to this
 * receiver every ten minutes. Each broadcast takes a three-second partial wake lock when a network
 * is present, and cancels the repeating alarm when none is. The receiver creates both wake locks
 * on its first broadcast and stores network state in static fields that acquireLoginWakeLock and
 * releaseLoginWakeLock read, so those two do nothing before the first broadcast. setLocalAlarm
 * separately schedules a weekly alarm for any given receiver.
 */
package com.alibaba.mobileim.channel.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	private static final String TAG = "AlarmReceiver";
	private static final long ALARM_PERIOD = 1000 * 60 * 10; // 10 minute
	private static final long ACQUIRE_WAKELOCK_TIMEOUT = 1000 * 60; // 1
																	// minute
	private static final long TEMP_ACQUIRE_WAKELOCK_TIMEOUT = 1000 * 3; // 3
																		// second
	private static PowerManager.WakeLock sWl;
	private static PowerManager.WakeLock sTmpWl;
	/**
	 * Kept so that stopAwake and onReceive cancel the same PendingIntent that startAwake
	 * registered; it stays null until startAwake runs.
	 */
	private static PendingIntent sIntent;
	private static boolean sNetActive;

	public static void startAwake(Context context) {
		if (WXUtil.isTcmsChannelAvail())
			return;
		WxLog.i(TAG, "startAwake");

		sIntent = PendingIntent.getBroadcast(context, 0, new Intent(context,
				AlarmReceiver.class), 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The first fire comes one period (600,000 ms) after now, then every 600,000 ms.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + ALARM_PERIOD, ALARM_PERIOD,
				sIntent);
	}

	public static void setLocalAlarm(Context context, Class<?> receiver) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(
				context, receiver), 0);
		// 重复周期，单位是毫秒(这里是7天的毫秒数)
		long dayCircle = 7 * 24 * 60 * 60 * 1000;

		// The 7-day period is 604,800,000 ms; it is computed in int arithmetic and stays within
		// int range. The target is Friday 09:mm:00 of the current week, keeping the current
		// minute, and it moves one week ahead if that time has already passed.
		long systemTime = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		// 本周五上午9点，分钟保持当前值
		c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long selectTime = c.getTimeInMillis();

		// 如果当前系统时间已过选择时间，则推迟到下一周
		if (systemTime > selectTime) {
			c.add(Calendar.WEEK_OF_YEAR, 1);
			selectTime = c.getTimeInMillis();
		}
		// 每周重复一次
		am.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, dayCircle, pi);
		WxLog.d("tester2", "朋友热买提醒已开启: " + pi);
	}

	public static void stopAwake(Context context) {
		if (sIntent != null) {
			WxLog.i(TAG, "stopAwake");

			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(sIntent);
			sIntent.cancel();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null)
			return;
		WxLog.i(TAG, "awake onReceive");
		// Both locks are not reference-counted, so one release frees a lock however many times it
		// was acquired.
		if (sWl == null) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			sWl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WXWakeLock");
			sTmpWl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"WXWakeLock");
			sWl.setReferenceCounted(false);
			sTmpWl.setReferenceCounted(false);
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Saved for acquireLoginWakeLock, which takes the login lock only when the last broadcast
		// saw a network.
		sNetActive = (netInfo != null);
		if (sNetActive) {
			try {
				sTmpWl.acquire(TEMP_ACQUIRE_WAKELOCK_TIMEOUT);
			} catch (Throwable e) {
				WxLog.w(TAG, "onReceive", e);
			}
			WxLog.i(TAG, "acquire temp WakeLock for 3seconds.");
		} else if (intent != null && sIntent != null) {
			// 无网络时取消定时唤醒
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(sIntent);
			sIntent.cancel();
		}
	}

	public static void acquireLoginWakeLock() {
		if (sWl != null && !sWl.isHeld()) {
			if (sNetActive) {
				try {
					sWl.acquire(ACQUIRE_WAKELOCK_TIMEOUT);
				} catch (Throwable e) {
					WxLog.w(TAG, "acquireLoginWakeLock", e);
				}
				WxLog.i(TAG, "acquire login wakelock");
			}
		}
	}

	public static void releaseLoginWakeLock() {
		if (sWl != null && sWl.isHeld()) {
			WxLog.i(TAG, "release login wakelock");
			try {
				sWl.release();
			} catch (Throwable e) {
				WxLog.w(TAG, "releaseLoginWakeLock", e);
			}
		}
	}
}
