/*
 * Passes location and status broadcasts to the MainActivity in m_main and ignores them while it is
 * null. Extra "1" picks the kind: TYPE_LOCATION sends extras "2", "3" and "4" to
 * onLocationChanged, and TYPE_STATUS sets the accuracy threshold.
 */
package com.rallevik.taximeter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GetLocationReceiver  extends BroadcastReceiver {
	public static MainActivity m_main = null;
	public static final int TYPE_LOCATION = 0;
	public static final int TYPE_STATUS = 1;
	@Override
	public void onReceive(Context context, Intent intent) {
		if(m_main != null){
			FileLog.write("GetLocationReceiver");
			if(intent.getExtras().getInt("1") == TYPE_LOCATION){
				m_main.onLocationChanged(intent.getExtras().getDouble("2"),
						intent.getExtras().getDouble("3"),intent.getExtras().getFloat("4"));
			}
			if(intent.getExtras().getInt("1") == TYPE_STATUS){
				// If extra "2" is missing, the threshold falls back to 12.
				MainActivity.CALCULATE_ACCURAY_METERS = intent.getIntExtra("2", 12);
			}
		}
	}
}
