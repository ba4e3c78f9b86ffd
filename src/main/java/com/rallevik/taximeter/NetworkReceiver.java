/*
 * Calls onNetworkConnected on the MainActivity in m_main when a broadcast arrives and
 * HttpRequest.isConnect reports a connection; while m_main is null nothing happens.
 */
package com.rallevik.taximeter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallevik.taximeter.net.HttpRequest;

public class NetworkReceiver extends BroadcastReceiver {
	public static MainActivity m_main = null;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		if(HttpRequest.isConnect(ctx) && m_main != null){
			m_main.onNetworkConnected();
		}
	}
}
