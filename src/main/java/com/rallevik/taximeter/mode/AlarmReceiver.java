/*
 * Broadcast receiver for the repeating taximeter alarm: on each delivery it only writes a debug
 * log line, and it holds static processor and counter slots.
 */
package com.rallevik.taximeter.mode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
	public static CalculateProcessor m_service;
	public static double count = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("taximeter", "onReceive");
	}
}
