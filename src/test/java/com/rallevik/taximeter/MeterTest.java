package com.rallevik.taximeter;

import static com.rallevik.taximeter.AppRun.fix;
import static com.rallevik.taximeter.AppRun.text;
import static com.rallevik.taximeter.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rallevik.taximeter.data.Preferences;
import com.rallevik.taximeter.data.UserSettingData;

import java.security.Permission;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The meter screen with its service: GPS fixes through the location manager to the fare shown.
 * Beijing's fares come from the server stand-in: 13.00 for 3 km, then 2.30 per km, jump 1.00.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterTest {
	static final double LNG = 116.40, LAT = 39.90;

	ActivityController<MainActivity> m_controller;
	MainActivity m_main;

	/** Launches the app and takes a first fix near Beijing, whose fares the city lookup loads. */
	void launchWithFix() throws Exception {
		m_controller = AppRun.launch();
		m_main = m_controller.get();
		waitFor(() -> m_main.m_serviceState == 0 && GetLocationReceiver.m_main == m_main);
		fix(LNG, LAT, 10);
		waitFor(() -> m_main.findViewById(R.id.progressBarGetMyCity).getVisibility() == View.INVISIBLE
				&& text(m_main, R.id.tv_total_money).equals("13.00"));
		// No night surcharge, so the fare doesn't depend on the hour the test runs at.
		UserSettingData fares = m_main.m_userSettingData;
		fares.m_Night.put("add_percent", "0");
		fares.save(m_main);
	}

	void startMetering() throws Exception {
		m_main.findViewById(R.id.btn_stop).performClick();
		waitFor(() -> AppRun.s_service.getState() == 1);
	}

	static void press(View button, long millis) {
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean visible(int id) {
		return m_main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void fixReachesTheScreenAndIsSaved() throws Exception {
		m_main = AppRun.launch().get();
		waitFor(() -> GetLocationReceiver.m_main == m_main);
		fix(121.47, 31.23, 15);
		waitFor(() -> m_main.m_lastKnownLocation != null);
		Location saved = new Preferences(m_main).getLastKnownLocation();
		assertEquals(121.47, saved.getLongitude(), 1e-9);
		assertEquals(15, saved.getAccuracy(), 1e-6);
		assertEquals(31.23, new Preferences(m_main).getFastPositionLocation().getLatitude(), 1e-9);
		assertEquals(View.INVISIBLE, m_main.findViewById(R.id.progressBarGetMyLocation).getVisibility());
	}

	@Test
	public void startIsRefusedWithoutAGoodFix() throws Exception {
		m_main = AppRun.launch().get();
		waitFor(() -> GetLocationReceiver.m_main == m_main);
		m_main.findViewById(R.id.btn_stop).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.reset();
		fix(LNG, LAT, 300);
		waitFor(() -> m_main.m_lastKnownLocation != null);
		m_main.findViewById(R.id.btn_stop).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.reset();
		assertEquals(0, AppRun.s_service.getState());

		fix(LNG, LAT, 10);
		waitFor(() -> m_main.m_lastKnownLocation.getAccuracy() == 10);
		startMetering();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(visible(R.id.btn_start));
	}

	@Test
	public void trackGivesTheFare() throws Exception {
		launchWithFix();
		startMetering();
		fix(LNG, LAT, 10);
		Thread.sleep(1200);
		fix(LNG, LAT + 0.0455, 10);
		Thread.sleep(1200);
		fix(LNG, LAT + 0.04551, 10);
		waitFor(() -> !text(m_main, R.id.tv_low_speed_text).endsWith("00\""));
		// 5.05 km: 13.00 + 2.05 km * 2.30 = 17.7, in whole jumps of 1.00; the last meter was slow.
		assertEquals("17.00", text(m_main, R.id.tv_total_money));
		assertEquals("2.30", text(m_main, R.id.tv_price_unit_text));
		assertEquals("5.0", text(m_main, R.id.tv_distance_text));
		assertEquals("00’01\"", text(m_main, R.id.tv_low_speed_text));
		assertEquals("00’02\"", text(m_main, R.id.tv_total_time_text));
	}

	@Test
	public void startMetersWithTheFaresTheScreenSends() throws Exception {
		launchWithFix();
		m_main.m_userSettingData.m_Start.put("minimum_price", "20.00");
		startMetering();
		fix(LNG, LAT, 10);
		waitFor(() -> text(m_main, R.id.tv_total_money).equals("20.00"));
	}

	@Test
	public void pauseDropsFixesAndResumeRestartsFromTheNextOne() throws Exception {
		launchWithFix();
		startMetering();
		fix(LNG, LAT, 10);
		press(m_main.findViewById(R.id.btn_start), 10);
		assertTrue(visible(R.id.btn_pause));
		waitFor(() -> AppRun.s_service.getState() == 2);
		fix(LNG, LAT + 0.0455, 10);
		press(m_main.findViewById(R.id.btn_pause), 10);
		assertTrue(visible(R.id.btn_start));
		// A first fix too coarse to take keeps the restart for the next one.
		fix(LNG, LAT + 0.0455, 100);
		fix(LNG, LAT + 0.0455, 10);
		fix(LNG, LAT + 0.0546, 10);
		assertEquals("1.0", text(m_main, R.id.tv_distance_text));
	}

	@Test
	public void longPressResetsAfterAConfirmTheFirstTimeOnly() throws Exception {
		launchWithFix();
		startMetering();
		fix(LNG, LAT, 10);
		fix(LNG, LAT + 0.0455, 10);
		waitFor(() -> text(m_main, R.id.tv_distance_text).equals("5.0"));
		press(m_main.findViewById(R.id.btn_start), 1000);
		assertTrue(visible(R.id.btn_start));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(visible(R.id.btn_stop));
		assertEquals("13.00", text(m_main, R.id.tv_total_money));
		assertEquals("0.0", text(m_main, R.id.tv_distance_text));
		assertEquals(0, AppRun.s_service.getState());

		ShadowAlertDialog.reset();
		startMetering();
		press(m_main.findViewById(R.id.btn_start), 10);
		press(m_main.findViewById(R.id.btn_pause), 1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(visible(R.id.btn_stop));
		waitFor(() -> AppRun.s_service.getState() == 0);
	}

	@Test
	public void backOnScreenRestoresTheTripFromTheService() throws Exception {
		launchWithFix();
		startMetering();
		fix(LNG, LAT, 10);
		// A decimal comma, as some locales write, stays out of the comma-joined texts saved on pause.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			fix(LNG, LAT + 0.0455, 10);
			waitFor(() -> text(m_main, R.id.tv_distance_text).equals("5.0"));
		} finally {
			Locale.setDefault(locale);
		}
		m_controller.pause().stop();
		((TextView) m_main.findViewById(R.id.tv_distance_text)).setText("");
		m_main.findViewById(R.id.btn_start).setVisibility(View.INVISIBLE);
		m_controller.restart().resume();
		waitFor(() -> visible(R.id.btn_start));
		assertEquals("5.0", text(m_main, R.id.tv_distance_text));
	}

	@Test
	public void backOnScreenWhenIdleLooksUpTheCityAgain() throws Exception {
		launchWithFix();
		m_controller.pause().stop();
		fix(121.47, 31.23, 10);
		assertEquals("北京", text(m_main, R.id.tv_city));
		m_controller.restart().resume();
		waitFor(() -> text(m_main, R.id.tv_city).equals("上海") && text(m_main, R.id.tv_total_money).equals("14.00"));
		assertTrue(visible(R.id.btn_stop));
	}

	@Test
	public void cityIsRefusedWhileMetering() throws Exception {
		launchWithFix();
		startMetering();
		m_main.findViewById(R.id.tv_city).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(m_main).getNextStartedActivity());
	}

	static final AtomicInteger s_exits = new AtomicInteger();

	/** System.exit from the app's code is counted and refused, so the test JVM lives on. */
	static void trapAppExits() {
		if (System.getSecurityManager() != null)
			return;
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				for (StackTraceElement frame : Thread.currentThread().getStackTrace())
					if (frame.getClassName().startsWith("com.rallevik.taximeter.")
							&& !frame.getClassName().contains("Test")) {
						s_exits.incrementAndGet();
						throw new SecurityException("exit trapped");
					}
			}
		});
	}

	@Test
	public void backExitsAfterConfirmResettingTheTripAndClosingGps() throws Exception {
		trapAppExits();
		new Preferences(org.robolectric.RuntimeEnvironment.getApplication()).setUserId("u21");
		launchWithFix();
		startMetering();
		int exits = s_exits.get();
		m_main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException e) {
		}
		assertTrue(m_main.isFinishing());
		for (int i = 0; i < 100 && s_exits.get() < exits + 2; i++) {
			try {
				shadowOf(Looper.getMainLooper()).idle();
			} catch (SecurityException e) {
			}
		}
		assertEquals(exits + 2, s_exits.get());
		assertEquals(0, AppRun.s_service.getState());
		assertTrue(shadowOf(AppRun.s_service).isStoppedBySelf());
		LocationManager lm = (LocationManager) m_main.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		waitFor(() -> AppRun.server().m_log.contains("u21: android finish"));
		assertNotNull(shadowOf(m_main).getNextStartedService());
	}
}
