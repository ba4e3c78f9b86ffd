/*
 * Drives the fare settings screen through real clicks and touch events under Robolectric, checking
 * both the shown texts and the settings data behind them. Each test starts from openSettings,
 * which launches the meter screen, taps its city and builds the settings activity from the intent
 * that tap started. turn and turnTo move a wheel with a drag, so the screen reacts as it would to
 * a finger.
 */
package com.rallevik.taximeter;

import static com.rallevik.taximeter.AppRun.text;
import static com.rallevik.taximeter.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rallevik.taximeter.data.Preferences;
import com.rallevik.taximeter.data.UserSettingData;
import com.rallevik.wheel.widget.WheelView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fare settings screen, opened from the meter screen's city. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	SettingActivity openSettings() throws Exception {
		MainActivity main = AppRun.launch().get();
		// Start-up must settle before the tap, so this waits until the service state reads 0 and
		// the location receiver points at this activity.
		waitFor(() -> main.m_serviceState == 0 && GetLocationReceiver.m_main == main);
		main.findViewById(R.id.tv_city).performClick();
		// Robolectric records the started intent instead of opening the screen, so it is checked
		// and handed to a new activity to keep its extras.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	/** Drags the wheel item by item until it stands at target, then lets go. */
	static void turn(WheelView wheel, int target) {
		long time = SystemClock.uptimeMillis();
		// The finger goes down at y 1000 and each move shifts it 4 pixels, upward while the wheel
		// is below target and downward while above; a wheel at 2 with target 5 is dragged upward
		// until it reads 5.
		float y = 1000;
		wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
		// The 10000-step bound ends the drag if the target is never reached, and the assertion
		// below then fails instead of the test hanging.
		for (int i = 0; i < 10000 && wheel.getCurrentItem() != target; i++) {
			y += wheel.getCurrentItem() < target ? -4 : 4;
			wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, y, 0));
		// Checked after the release, so a wheel that moves on letting go also fails.
		assertEquals(target, wheel.getCurrentItem());
	}

	static void turnTo(Activity activity, int wheelId, String item) {
		WheelView wheel = (WheelView) activity.findViewById(wheelId);
		// Items are compared trimmed. Every match turns the wheel, so with duplicates the last one
		// wins. With no match the wheel stays put, and only later assertions notice.
		for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++)
			if (wheel.getAdapter().getItem(i).trim().equals(item))
				turn(wheel, i);
	}

	@Test
	public void rowTapShowsItsWheelsAndTurningRewritesTheValue() throws Exception {
		SettingActivity setting = openSettings();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.layout_city_list).getVisibility());
		// Tapping the night row hides the city list and every other wheel group, leaving only the
		// night wheels.
		setting.findViewById(R.id.layout_night).performClick();
		for (int id : new int[] { R.id.layout_city_list, R.id.layout_wheel_start, R.id.layout_wheel_waiting,
				R.id.layout_wheel_overdistance, R.id.layout_wheel_meterunit })
			assertEquals(View.INVISIBLE, setting.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.layout_wheel_night).getVisibility());

		turnTo(setting, R.id.wheel_add_percent, "35");
		turnTo(setting, R.id.wheel_begin_time_hour, "22");
		assertEquals("35", text(setting, R.id.tv_add_percent));
		assertEquals("22:00", text(setting, R.id.tv_begin_time));
		assertEquals("35", setting.m_userSettingData.m_Night.get("add_percent"));

		// A one-digit fen is five fen, and the wheel shows it again when the row is tapped.
		setting.findViewById(R.id.layout_start).performClick();
		turnTo(setting, R.id.wheel_unit_price_fen, "5");
		setting.findViewById(R.id.layout_start).performClick();
		assertEquals("2.05", text(setting, R.id.tv_unit_price));
		assertEquals("2.05", setting.m_userSettingData.m_Start.get("unit_price"));
	}

	@Test
	public void cityWheelsPickACityAndDownloadItsFares() throws Exception {
		SettingActivity setting = openSettings();
		WheelView sort = (WheelView) setting.findViewById(R.id.wheel_city_sort);
		// Picking the letter S selects 上海, whose fares load asynchronously.
		turn(sort, Arrays.asList(setting.m_cityList.m_sotrList).indexOf("S"));
		assertEquals("上海", text(setting, R.id.tv_city_name));
		waitFor(() -> text(setting, R.id.tv_minimum_price).equals("14.00"));
		assertEquals("2.50", text(setting, R.id.tv_unit_price));

		// The server doesn't know this city: only the name changes.
		turnTo(setting, R.id.wheel_city, "上海沪C");
		waitFor(() -> setting.findViewById(R.id.progressBarGetUserSetting).getVisibility() == View.INVISIBLE);
		assertEquals("上海沪C", text(setting, R.id.tv_city_name));
		assertEquals("14.00", text(setting, R.id.tv_minimum_price));
		UserSettingData saved = new UserSettingData();
		saved.load(setting);
		assertEquals("上海沪C", saved.m_Center.get("city_name"));
	}

	@Test
	public void restoreDefaultsOnlineFromTheServer() throws Exception {
		SettingActivity setting = openSettings();
		setting.findViewById(R.id.layout_night).performClick();
		turnTo(setting, R.id.wheel_add_percent, "35");
		setting.findViewById(R.id.btn_resume).performClick();
		// Resume replaces the edited 35 with 北京's server defaults: 13.00, 20 and 2.30.
		waitFor(() -> text(setting, R.id.tv_minimum_price).equals("13.00"));
		assertEquals("20", text(setting, R.id.tv_add_percent));
		assertEquals("2.30", text(setting, R.id.tv_unit_price));
	}

	@Test
	public void restoreDefaultsOfflineFromTheBundledFileForTheShownCity() throws Exception {
		SettingActivity setting = openSettings();
		AppRun.setOnline(false);
		WheelView sort = (WheelView) setting.findViewById(R.id.wheel_city_sort);
		turn(sort, Arrays.asList(setting.m_cityList.m_sotrList).indexOf("S"));
		waitFor(() -> setting.findViewById(R.id.progressBarGetUserSetting).getVisibility() == View.INVISIBLE);
		setting.findViewById(R.id.layout_night).performClick();
		turnTo(setting, R.id.wheel_add_percent, "35");
		setting.findViewById(R.id.btn_resume).performClick();
		// Offline, resume falls back to the bundled file for the shown city, so the minimum is
		// 10.00 rather than the server's 14.00.
		waitFor(() -> text(setting, R.id.tv_add_percent).equals("20"));
		assertEquals("10.00", text(setting, R.id.tv_minimum_price));
		assertEquals("上海", text(setting, R.id.tv_city_name));
	}

	@Test
	public void finishSavesUploadsAndReturnsOk() throws Exception {
		// The user id is set before launch so the upload at finish is stored under u9/北京.
		new Preferences(RuntimeEnvironment.getApplication()).setUserId("u9");
		SettingActivity setting = openSettings();
		setting.findViewById(R.id.layout_night).performClick();
		turnTo(setting, R.id.wheel_add_percent, "40");
		setting.findViewById(R.id.btn_finish).performClick();
		waitFor(() -> setting.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		assertTrue(AppRun.server().m_userSettings.get("u9/北京").contains("NightUnitPricePercent=40"));
		UserSettingData saved = new UserSettingData();
		saved.load(setting);
		assertEquals("40", saved.m_Night.get("add_percent"));
	}
}
