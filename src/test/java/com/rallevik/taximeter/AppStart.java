package com.rallevik.taximeter;

import static com.rallevik.taximeter.AppRun.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rallevik.taximeter.data.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this machine (see README): the meter screen with its service as a device
 * starts it, then the settings screen opened from the city, then the developer screen. It talks
 * to the server that -Dtaximeter.server names, else to the stand-in of stubs/ started here.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		MainActivity main = AppRun.launch().get();
		AppRun.waitFor(() -> new Preferences(main).getUserId() != null && GetLocationReceiver.m_main == main);
		System.out.println("server: " + System.getProperty("taximeter.server"));
		System.out.println("user id: " + new Preferences(main).getUserId());
		System.out.println("meter: " + text(main, R.id.tv_city) + " " + text(main, R.id.tv_total_money) + " yuan, "
				+ text(main, R.id.tv_price_unit_text) + " yuan/km, " + text(main, R.id.tv_distance_text) + " km, slow "
				+ text(main, R.id.tv_low_speed_text) + ", total " + text(main, R.id.tv_total_time_text));

		main.findViewById(R.id.tv_city).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		System.out.println("settings: " + text(setting, R.id.tv_city_name) + ", start " + text(setting, R.id.tv_minimum_price)
				+ " for " + text(setting, R.id.tv_minimum_kilometer) + " km, " + text(setting, R.id.tv_unit_price)
				+ "/km, night " + text(setting, R.id.tv_begin_time) + "-" + text(setting, R.id.tv_end_time) + " +"
				+ text(setting, R.id.tv_add_percent) + "%");

		Robolectric.buildActivity(TestActivity.class).setup();
		System.out.println("developer screen opened");
	}
}
