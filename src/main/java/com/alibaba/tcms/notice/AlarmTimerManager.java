/*
 * Keeps one process-wide instance that owns the AlarmManager and a receiver registered on the
 * application context for a private broadcast action. setAlarmTimes schedules that broadcast
 * carrying a notice and a marker PendingIntent. When it fires, the receiver checks that the marker
 * targets this package and hands the notice to PushNotificationManager.runNotification. recycle
 * unregisters the receiver and clears the instance, so the next getInstance rebuilds and
 * re-registers it.
 */
package com.alibaba.tcms.notice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.tcms.Sequence;
import com.alibaba.tcms.utils.PushLog;

/**
 * 定时器管理类
 *
 *
 */
public class AlarmTimerManager {
	private final static String TAG = "AlarmTimerManager";
	private static AlarmTimerManager instance;
	private Context context;

	private AlarmManager am;
	private AlarmReceiver alarmReceiver;

	private static final String ALIBAB_ALARM_XPUSH_ACTION = "alibaba.alarm.xpush.action";// 通知消息alarm
																							// action
	private static final String XPUSH_NOTICE_DATA = "xpush_notice_data";// 通知消息
	private static final String XPUSH_NOTICE_SENDER = "xpush_notice_sender";// 发送方标识

	private AlarmTimerManager() {
	}

	/**
	 * Only the context of the first call is kept; later callers' contexts are ignored until
	 * recycle.
	 */
	public static synchronized AlarmTimerManager getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmTimerManager();
			instance.context = context;
			instance.am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			instance.alarmReceiver = new AlarmReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ALIBAB_ALARM_XPUSH_ACTION);
			context.getApplicationContext().registerReceiver(
					instance.alarmReceiver, filter);
		}

		return instance;
	}

	/**
	 * 添加定时器，到达触发时间后展示通知
	 *
	 * @param triggerAtTime
	 *            触发时间
	 * @param data
	 *            通知数据
	 */
	public void setAlarmTimes(long triggerAtTime, NoticeVO data) {
		Intent intent = new Intent(ALIBAB_ALARM_XPUSH_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XPUSH_NOTICE_DATA, data);
		// The marker PendingIntent is created by this app, so its target package is this package,
		// which onReceive checks before trusting the extras.
		intent.putExtra(XPUSH_NOTICE_SENDER,
				PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		// The request code comes from Sequence.getCurrentSeq, so alarms with different codes stay
		// separate. A repeated code with FLAG_UPDATE_CURRENT replaces the earlier intent's extras.
		PendingIntent sender = PendingIntent.getBroadcast(context,
				Sequence.getCurrentSeq(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// RTC counts triggerAtTime in wall-clock milliseconds and does not wake a sleeping device.
		am.set(AlarmManager.RTC, triggerAtTime, sender);

		PushLog.i(TAG, "alarm setting data:" + data);
	}

	static class AlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ALIBAB_ALARM_XPUSH_ACTION.equals(intent.getAction())) {
				PendingIntent sender = intent
						.getParcelableExtra(XPUSH_NOTICE_SENDER);
				// A broadcast without the marker, or whose marker belongs to another package, is
				// ignored.
				if (sender == null
						|| !context.getPackageName().equals(
								sender.getTargetPackage())) {
					return;
				}
				// 取出notice
				NoticeVO key = (NoticeVO) intent
						.getSerializableExtra(XPUSH_NOTICE_DATA);

				PushNotificationManager.getInstance(context).runNotification(
						key);
			}
		}
	}

	public static synchronized void recycle() {
		if (instance != null) {
			instance.context.getApplicationContext().unregisterReceiver(
					instance.alarmReceiver);
			instance.am = null;

			instance = null;
		}
	}

}
