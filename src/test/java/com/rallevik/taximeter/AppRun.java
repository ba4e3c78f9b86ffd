package com.rallevik.taximeter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.rallevik.taximeter.mode.CalculateService;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.TaxiServer;

/**
 * Runs the app the way a device does: the server stand-in of stubs/ on this machine, which
 * HttpRequest's setting points at, a real CalculateService behind bindService, and GPS fixes
 * through the location manager.
 */
public class AppRun {
	static TaxiServer s_server;
	static CalculateService s_service;
	static long s_lastFixNanos = System.nanoTime();

	public static TaxiServer server() throws Exception {
		if (s_server == null && System.getProperty("taximeter.server") == null) {
			s_server = new TaxiServer(0);
			s_server.start();
			System.setProperty("taximeter.server", s_server.getUrl());
		}
		return s_server;
	}

	/** Creates the service that the next bindService hands to the activity. */
	public static CalculateService service() {
		Application app = RuntimeEnvironment.getApplication();
		s_service = Robolectric.buildService(CalculateService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CalculateService.class),
				s_service.onBind(null));
		return s_service;
	}

	/** Starts the app as a new process does, with its service. */
	public static ActivityController<MainActivity> launch() throws Exception {
		server();
		MainActivity.m_fastPositionLocation = null;
		service();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	public static Location location(double longitude, double latitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		// A second apart at least, or the location manager drops the fix as too fast.
		s_lastFixNanos = Math.max(System.nanoTime(), s_lastFixNanos + 1000000000L);
		location.setElapsedRealtimeNanos(s_lastFixNanos);
		return location;
	}

	/** A GPS fix, delivered as the device delivers it; the service's worker takes it within 50 ms. */
	public static void fix(double longitude, double latitude, float accuracy) throws InterruptedException {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(location(longitude, latitude, accuracy));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(150);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Robolectric's connectivity manager with or without an active network. */
	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	public static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds; requests and the service run on threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}
}
