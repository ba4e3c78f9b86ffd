/*
 * Schedules a repeating wake-up broadcast to AlarmReceiver and cancels it. stop must follow start,
 * because only start sets m_alarmManager. stop rebuilds a PendingIntent with the same action,
 * target class and request code 0, so the alarm manager treats it as the one to cancel.
 */
package com.rallevik.taximeter.mode;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class CalculateAlarmManager
{
	AlarmManager m_alarmManager;
	public void start(Context context, int nTimerIntervalInSeconds)
	{
		m_alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent("com.rallevik.taximeter.update.alarm");// 创建Intent对象
		intent.setClass(context, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);  
		// The first broadcast fires at once. The seconds are multiplied by the long 1000L, so the
		// product cannot overflow int: 60 gives 60000 ms between broadcasts.
		m_alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), nTimerIntervalInSeconds * 1000L, pendingIntent);
	}

	public void stop(Context context)
	{
		Intent intent = new Intent("com.rallevik.taximeter.update.alarm");// 创建Intent对象
		intent.setClass(context, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);  
		m_alarmManager.cancel(pendingIntent);
	}

}
