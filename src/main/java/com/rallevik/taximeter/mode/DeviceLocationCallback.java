package com.rallevik.taximeter.mode;

import android.location.Location;

/**
 * 设备定位结果回调。
 */
public interface DeviceLocationCallback {
	/**
	 * 设备定位结果
	 * 
	 * @param location
	 *            定位结果
	 */
	void onLocationChanged(Location location);

	/**
	 * GPS状态监听
	 * 
	 * @param nGPSStatus
	 *            STATUS_ENABLE(可用), STATUS_DISABLE(不可用)
	 */
	void onGpsStatusChanged(int nGPSStatus);
}
