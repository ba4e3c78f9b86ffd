/*
 * Turns a result broadcast into a Handler message. Extras "1" to "5" are read as doubles and "6"
 * to "8" as ints, in the same order as the callback parameters. They are packed into a list and
 * posted to the static handler. A missing double extra reads as 0.0 and a missing int extra as 0.
 */
package com.rallevik.taximeter.mode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class CalculateResultReceiver extends BroadcastReceiver
{
	public static Handler hdl;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// With no handler registered, the broadcast is dropped and its extras are not read.
		if(hdl!=null){
			double dTotalPriceInRMB = intent.getExtras().getDouble("1");
			double dUnitPriceInMeter = intent.getExtras().getDouble("2");
			double dJourneyInMeter = intent.getExtras().getDouble("3");
			double dWaitTime = intent.getExtras().getDouble("4");
			double dExpendTime = intent.getExtras().getDouble("5");
			int bIsNight = intent.getIntExtra("6", 0);
			int bIsSingleJourneyInMeter = intent.getIntExtra("7", 0);
			int bIsSlowSpeed = intent.getIntExtra("8", 0);
			
			// The consumer must read the list by index: positions 0 to 4 hold boxed Doubles and 5
			// to 7 hold boxed Integers.
			ArrayList<Object> al = new ArrayList<Object>();
			al.add(dTotalPriceInRMB);
			al.add(dUnitPriceInMeter);
			al.add(dJourneyInMeter);
			al.add(dWaitTime);
			al.add(dExpendTime);
			al.add(bIsNight);
			al.add(bIsSingleJourneyInMeter);
			al.add(bIsSlowSpeed);
			// A fresh Message leaves what at 0, so the handler tells these messages apart only by
			// their obj list.
			Message msg = new Message();
			msg.obj = al;
			hdl.sendMessage(msg);
		}
	}
}
