/*
 * Checks what the meter screen does when it launches, with and without a stored user id. Each
 * Robolectric test gets a fresh application, so preferences start empty unless a test writes them
 * before AppRun.launch.
 */
package com.rallevik.taximeter;

import static com.rallevik.taximeter.AppRun.text;
import static com.rallevik.taximeter.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import com.rallevik.taximeter.data.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start-up of the meter screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartShowsTheBundledFaresGetsAUserIdAndOpensGps() throws Exception {
		MainActivity main = AppRun.launch().get();
		// Before any network answer, the screen shows the bundled fares for 北京 and a zeroed trip.
		assertEquals("10.00", text(main, R.id.tv_total_money));
		assertEquals("北京", text(main, R.id.tv_city));
		assertEquals("2.00", text(main, R.id.tv_price_unit_text));
		assertEquals("0.0", text(main, R.id.tv_distance_text));
		assertEquals("00'00\"", text(main, R.id.tv_total_time_text));

		// The user id is fetched asynchronously, and its progress bar hides once the id is stored.
		waitFor(() -> new Preferences(main).getUserId() != null
				&& main.findViewById(R.id.progressBarGetUserId).getVisibility() == View.INVISIBLE);
		waitFor(() -> GetLocationReceiver.m_main == main);
		assertEquals(0, main.m_serviceState);
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_stop).getVisibility());
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// A GPS listener registered on the location manager shows the meter began listening for
		// fixes.
		assertFalse(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void laterStartSendsItsLogAndToastsWhenGpsIsOff() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Setting u5 and turning GPS off before launch makes the screen skip the id request, show
		// its GPS warning toast and send a start log under u5.
		new Preferences(app).setUserId("u5");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity main = AppRun.launch().get();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBarGetUserId).getVisibility());
		assertEquals("请打开GPS设备！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> AppRun.server().m_log.contains("u5: android start"));
		// The stored id is kept rather than replaced by a new one.
		assertEquals("u5", new Preferences(app).getUserId());
	}
}
