/*
 * Wraps the Android LocationManager to start and stop location updates and to read cached fixes.
 * The constructor builds one LocationListener and one GpsStatus.Listener. openGPSLocationRequest
 * or openNetworkLocationRequest registers the location listener, which forwards each fix and each
 * provider status change to the DeviceLocationCallback, and closeLocationRequest unregisters both
 * listeners. The getter methods take a fix, either passed in or the provider's last known one, and
 * write its coordinates into m_dLongtitude and m_dLatitude. All of them except getNetworkLocation
 * also report whether the fix's accuracy is within a given bound. Every method that needs the
 * LocationManager fetches it afresh from the stored Context.
 */
package com.rallevik.taximeter.mode;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.rallevik.taximeter.FileLog;

/**
 * 定位操作
 */
public class DeviceLocation {

	@SuppressWarnings("unused")
	private static String TAG = "DeviceLocation";

	/**
	 * Value passed to DeviceLocationCallback.onGpsStatusChanged when the provider reports
	 * LocationProvider.AVAILABLE; STATUS_DISABLE below covers every other status.
	 */
	public static final int STATUS_ENABLE = 0;

	public static final int STATUS_DISABLE = 1;

	/**
	 * Both open methods set this to true before the request is made, and back to false if the
	 * request throws.
	 */
	public boolean m_bIsGPSOk;

	/**
	 * Together with m_dLatitude, this is written before the accuracy check in every getter below,
	 * so it holds the last fix read even when that fix was rejected as too inaccurate; both stay 0
	 * until the first successful read.
	 */
	public double m_dLongtitude;

	public double m_dLatitude;

	/**
	 * GPS更新时间间隔(毫秒)
	 */
	public static int GPS_UPDATE_INTERVAL = 1000;

	private Context m_Context;

	/**
	 * Fine accuracy with a low power requirement. getAutoLocation(double) passes it to
	 * getBestProvider and logs the chosen name, but reads the fix from fixed provider names.
	 */
	Criteria m_criteria;

	/**
	 * Public and checked for null at each use in the listeners, so it can be replaced or cleared
	 * after construction.
	 */
	public DeviceLocationCallback m_locationCallback;

	/**
	 * One listener instance serves both GPS and network requests, so fixes from both arrive
	 * through the same onLocationChanged and one removeUpdates call stops both.
	 */
	LocationListener m_locationListener;

	GpsStatus.Listener m_statusListener;

	/**
	 * 设备定位。
	 * 
	 * @param ctx
	 *            Context
	 * @param callback
	 *            设备定位回调
	 */
	public DeviceLocation(Context ctx, DeviceLocationCallback callback) {
		m_locationCallback = callback;
		m_Context = ctx;
		m_bIsGPSOk = false;
		m_criteria = new Criteria();
		m_criteria.setAccuracy(Criteria.ACCURACY_FINE);
		m_criteria.setPowerRequirement(Criteria.POWER_LOW);

		m_locationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				// Logs the reported accuracy radius in metres for every fix before handing the
				// Location to the callback.
				FileLog.write("accu:" + location.getAccuracy());
				if (m_locationCallback != null)
					m_locationCallback.onLocationChanged(location);
			}

			@Override
			public void onProviderDisabled(String provider) {
				FileLog.write("onProviderDisabled");
			}

			@Override
			public void onProviderEnabled(String provider) {
				FileLog.write("onProviderEnabled");
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				FileLog.write("gps status=" + status);
				if (m_locationCallback != null) {
					// AVAILABLE gives STATUS_ENABLE, while OUT_OF_SERVICE and
					// TEMPORARILY_UNAVAILABLE both give STATUS_DISABLE.
					if (status == LocationProvider.AVAILABLE)
						m_locationCallback.onGpsStatusChanged(STATUS_ENABLE);
					else
						m_locationCallback.onGpsStatusChanged(STATUS_DISABLE);
				}
			}
		};

		// Only GPS engine start and stop are logged; other events such as first fix or satellite
		// status fall through the default branch with no effect.
		m_statusListener = new GpsStatus.Listener() {

			@Override
			public void onGpsStatusChanged(int event) {
				switch (event) {
				case GpsStatus.GPS_EVENT_STARTED:
					FileLog.write("GPS_EVENT_STARTED");
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					FileLog.write("GPS_EVENT_STOPPED");
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 判断设备是否能够定位
	 * 
	 * @return
	 *         <ul>
	 *         <li>true: 可以</li>
	 *         <li>false: 不可以</li>
	 *         </ul>
	 */
	public boolean isGPSEnable() {
		// Returns false both when the location service is unavailable and when the GPS provider is
		// switched off, so a caller cannot tell the two apart.
		boolean bExist = false;
		LocationManager lm = (LocationManager) m_Context
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			Log.e(TAG, "LocationManager == null");
			return bExist;
		}
		// isProviderEnabled reflects the location setting for the provider, not whether a fix is
		// currently available.
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
			bExist = true;
		else
			Log.e(TAG, "GPS Provider does not exists");
		return bExist;
	}

	/**
	 * 判断网络是否能够定位
	 * 
	 * @return
	 *         <ul>
	 *         <li>true: 可以</li>
	 *         <li>false: 不可以</li>
	 *         </ul>
	 */
	public boolean isNetworkEnable() {
		boolean bExist = false;
		LocationManager lm = (LocationManager) m_Context
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			Log.e(TAG, "LocationManager == null");
			return bExist;
		}
		// Same checks as isGPSEnable, applied to the network provider.
		if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			bExist = true;
		else
			Log.e(TAG, "Network Provider does not exists");
		return bExist;
	}

	/**
	 * 开启GPS定位
	 */
	public void openGPSLocationRequest() {
		m_bIsGPSOk = true;
		LocationManager lm = (LocationManager) m_Context
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			Log.e(TAG, "LocationManager == null");
		// Any exception from registration, for example a SecurityException when location
		// permission is missing, is logged and leaves m_bIsGPSOk false.
		try {
			// The status listener is registered only on this GPS path; closeLocationRequest
			// removes it in either case.
			lm.addGpsStatusListener(m_statusListener);
			// minTime is GPS_UPDATE_INTERVAL milliseconds (1000 by default) and minDistance is 0,
			// so updates are limited by time only. The static field is read at call time, so
			// changing it affects only later requests.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					GPS_UPDATE_INTERVAL, 0, m_locationListener);
		} catch (Exception ex) {
			m_bIsGPSOk = false;
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * 开启网络定位
	 */
	public void openNetworkLocationRequest() {
		m_bIsGPSOk = true;
		LocationManager lm = (LocationManager) m_Context
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			Log.e(TAG, "LocationManager == null");
		try {
			// Shares m_locationListener with the GPS path but does not register the GPS status
			// listener.
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					GPS_UPDATE_INTERVAL, 0, m_locationListener);
		} catch (Exception ex) {
			m_bIsGPSOk = false;
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * 关闭定位
	 */
	public void closeLocationRequest() {
		LocationManager lm = (LocationManager) m_Context
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			Log.e(TAG, "LocationManager == null");
		// removeUpdates drops every request made with this listener, whether GPS or network, so
		// one call ends the updates started by either open method.
		lm.removeUpdates(m_locationListener);
		lm.removeGpsStatusListener(m_statusListener);
	}

	/**
	 * 获取最新定位数据
	 * 
	 * @param mfMaxAccuracy
	 *            符合要求的定位最大误差
	 * @param location
	 *            定位数据
	 * @return
	 *         <ul>
	 *         <li>true: 成功获取定位数据</li>
	 *         <li>false: 定位误差大于精确度</li>
	 *         </ul>
	 */
	public boolean getAutoLocation(double mfMaxAccuracy, Location location) {
		// Uses the given fix instead of querying the manager; a null location returns false and
		// leaves the stored coordinates untouched.
		boolean bOk = false;
		if (location != null) {
			m_dLongtitude = location.getLongitude();
			m_dLatitude = location.getLatitude();
			double mfAccu = location.getAccuracy();
			// A fix whose accuracy equals the bound still passes: with mfMaxAccuracy 50, an
			// accuracy of 50 returns true and 50.5 returns false. The coordinates are stored
			// either way.
			if (mfAccu > mfMaxAccuracy)
				bOk = false;
			else
				bOk = true;
		}
		return bOk;
	}

	/**
	 * 获取最新定位数据
	 * 
	 * @param mfMaxAccuracy
	 *            符合要求的定位最大误差
	 * @return
	 *         <ul>
	 *         <li>true: 成功获取定位数据</li>
	 *         <li>false: 失败</li>
	 *         </ul>
	 */
	public boolean getAutoLocation(double mfMaxAccuracy) {
		boolean bOk = false;
		LocationManager lm = (LocationManager) m_Context
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			Log.e(TAG, "LocationManager == null");
			return bOk;
		}

		try {
			String Provider = lm.getBestProvider(m_criteria, true);
			Log.d(TAG, "Provider=" + Provider);
			// getLastKnownLocation returns null when the GPS provider has no cached fix; the
			// following getLongitude then throws, which sends control to the catch block and the
			// network fallback.
			Location location = lm.getLastKnownLocation("gps");
			m_dLongtitude = location.getLongitude();
			m_dLatitude = location.getLatitude();
			double fAccuracy = location.getAccuracy();
			Log.d(TAG, "location.getAccuracy()=" + fAccuracy);
			if (fAccuracy > mfMaxAccuracy) {
				bOk = false;
			} else {
				bOk = true;
				Log.d(TAG, "getAutoLocation: m_dLongtitude=" + m_dLongtitude
						+ ", m_dLatitude=" + m_dLatitude);
			}
		} catch (Exception ex) {
			// Only an exception reaches this fallback; a GPS fix that exists but fails the
			// accuracy bound returns false without trying the network. If the network read also
			// throws, bOk stays false.
			Log.e(TAG, "getLocation " + ex.getMessage());

			// GPS 无数据时改用网络定位
			try {
				String Provider = lm.getBestProvider(m_criteria, true);
				Log.d(TAG, "Provider=" + Provider);
				Location location = lm.getLastKnownLocation("network");
				m_dLongtitude = location.getLongitude();
				m_dLatitude = location.getLatitude();
				double fAccuracy = location.getAccuracy();
				Log.d(TAG, "location.getAccuracy()=" + fAccuracy);
				if (fAccuracy > mfMaxAccuracy) {
					bOk = false;
				} else {
					bOk = true;
					Log.d(TAG, "getAutoLocation: m_dLongtitude=" + m_dLongtitude
							+ ", m_dLatitude=" + m_dLatitude);
				}
			} catch (Exception ex1) {
				Log.e(TAG, "getLocation " + ex1.getMessage());
			}
		}
		return bOk;
	}

	/**
	 * 获取最新定位数据(使用网络定位时)
	 * 
	 * @param mfMaxAccuracy
	 *            符合要求的定位最大误差
	 * @return
	 *         <ul>
	 *         <li>true: 成功获取定位数据</li>
	 *         <li>false: 定位误差大于精确度</li>
	 *         </ul>
	 */
	public boolean getAutoLocationLow(double mfMaxAccuracy) {
		boolean bOk = false;

		// Unlike m_criteria, this coarse, low-power criteria selects the provider whose cached fix
		// is actually read.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		LocationManager lm = (LocationManager) m_Context
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			Log.e(TAG, "LocationManager == null");
			return bOk;
		}

		try {
			String Provider = lm.getBestProvider(criteria, true);
			Log.d(TAG, "Provider=" + Provider);
			// If no enabled provider matches, getBestProvider returns null and
			// getLastKnownLocation rejects it. That case, like a provider with no cached fix, ends
			// in the catch and returns false.
			Location location = lm.getLastKnownLocation(Provider);
			m_dLongtitude = location.getLongitude();
			m_dLatitude = location.getLatitude();
			double fAccuracy = location.getAccuracy();
			Log.d(TAG, "location.getAccuracy()=" + fAccuracy);
			if (fAccuracy > mfMaxAccuracy) {
				bOk = false;
			} else {
				bOk = true;
				Log.d(TAG, "getAutoLocation: m_dLongtitude=" + m_dLongtitude
						+ ", m_dLatitude=" + m_dLatitude);
			}
		} catch (Exception ex) {
			Log.e(TAG, "getLocation " + ex.getMessage());
		}
		return bOk;
	}

	/**
	 * 获取最新定位数据
	 * 
	 * @param mfMaxAccuracy
	 *            符合要求的定位最大误差
	 * @return
	 *         <ul>
	 *         <li>true: 成功获取定位数据</li>
	 *         <li>false: 定位误差大于精确度</li>
	 *         </ul>
	 */
	public boolean getGPSLocation(double mfMaxAccuracy) {
		boolean bOk = false;
		LocationManager lm = (LocationManager) m_Context
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			Log.e(TAG, "LocationManager == null");
			return bOk;
		}
		// Reads only the GPS cache with no fallback, so a missing GPS fix returns false.
		String Provider = "gps";
		Log.d(TAG, "Provider=" + Provider);
		try {
			Location location = lm.getLastKnownLocation(Provider);
			m_dLongtitude = location.getLongitude();
			m_dLatitude = location.getLatitude();
			double fAccuracy = location.getAccuracy();
			Log.d(TAG, "location.getAccuracy()=" + fAccuracy);
			if (fAccuracy > mfMaxAccuracy) {
				bOk = false;
			} else {
				bOk = true;
				Log.d(TAG, "getGPSLocation: m_dLongtitude=" + m_dLongtitude
						+ ", m_dLatitude=" + m_dLatitude);
			}
		} catch (Exception ex) {
			Log.e(TAG, "getGPSLocation " + ex.getMessage());
		}
		return bOk;
	}

	/**
	 * 获取最新网络定位数据
	 * 
	 * @return
	 *         <ul>
	 *         <li>true: 成功获取定位数据</li>
	 *         <li>false: 失败</li>
	 *         </ul>
	 */
	public boolean getNetworkLocation() {
		boolean bOk = false;
		LocationManager lm = (LocationManager) m_Context
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			Log.e(TAG, "LocationManager == null");
			return bOk;
		}
		String Provider = "network";
		Log.d(TAG, "Provider=" + Provider);
		try {
			// No accuracy bound applies here: any cached network fix counts as success. A missing
			// fix throws at getLongitude and returns false before bOk is set.
			Location location = lm.getLastKnownLocation(Provider);
			m_dLongtitude = location.getLongitude();
			m_dLatitude = location.getLatitude();
		} catch (Exception ex) {
			Log.e(TAG, "getNetworkLocation " + ex.getMessage());
			return bOk;
		}
		bOk = true;
		Log.d(TAG, "getNetworkLocation: m_dLongtitude=" + m_dLongtitude
				+ ", m_dLatitude=" + m_dLatitude);
		return bOk;
	}
}
