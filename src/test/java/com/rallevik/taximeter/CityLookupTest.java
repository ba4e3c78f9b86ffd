package com.rallevik.taximeter;

import static com.rallevik.taximeter.AppRun.text;
import static com.rallevik.taximeter.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.rallevik.taximeter.data.Preferences;
import com.rallevik.taximeter.data.UserSettingData;
import com.rallevik.taximeter.mode.GetMyCityTask;
import com.rallevik.taximeter.net.GetCitySettingRequest;
import com.rallevik.taximeter.net.GetUserSettingRequest;
import com.rallevik.taximeter.net.HttpRequest;

import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The city lookup on the meter screen, and the server requests it rests on. */
@RunWith(RobolectricTestRunner.class)
public class CityLookupTest {
	final Application m_app = RuntimeEnvironment.getApplication();

	@Test
	public void cachedPositionNamesTheCityAndLoadsTheUsersFares() throws Exception {
		new Preferences(m_app).setUserId("u8");
		new Preferences(m_app).saveFastPositionLocation(AppRun.location(121.47, 31.23, 10));
		AppRun.server().m_userSettings.put("u8/上海", "StartPriceInYuan=16,FirstUnitPriceInFen=80,CityName=上海");
		MainActivity main = AppRun.launch().get();
		waitFor(() -> text(main, R.id.tv_city).equals("上海") && text(main, R.id.tv_total_money).equals("16.00"));
		assertEquals("2.80", text(main, R.id.tv_price_unit_text));
	}

	@Test
	public void newFixNamesTheCityAndLoadsItsFares() throws Exception {
		MainActivity main = AppRun.launch().get();
		waitFor(() -> GetLocationReceiver.m_main == main);
		AppRun.fix(113.26, 23.13, 20);
		waitFor(() -> text(main, R.id.tv_city).equals("广州") && text(main, R.id.tv_price_unit_text).equals("2.60"));
		UserSettingData saved = new UserSettingData();
		saved.load(main);
		assertEquals("114", saved.m_Center.get("central_meridian"));
	}

	@Test
	public void withoutNetworkItToastsAndLooksUpTheCityWhenTheNetworkIsBack() throws Exception {
		new Preferences(m_app).setUserId("u12");
		new Preferences(m_app).saveFastPositionLocation(AppRun.location(121.47, 31.23, 10));
		AppRun.setOnline(false);
		MainActivity main = AppRun.launch().get();
		waitFor(() -> "无网络连接，请去设置中打开网络连接".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("北京", text(main, R.id.tv_city));

		AppRun.setOnline(true);
		m_app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> text(main, R.id.tv_city).equals("上海") && text(main, R.id.tv_total_money).equals("14.00"));
	}

	@Test
	public void faresRoundTripThroughTheServersForm() throws Exception {
		AppRun.server();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cityname", "哈尔滨");
		String answer = new String(HttpRequest.readStream(HttpRequest.getInputStreamByPost(
				System.getProperty("taximeter.server") + "/City/getcityinfo", params, "utf-8")), "utf-8");
		UserSettingData data = new UserSettingData();
		data.init(m_app);
		data.load(m_app);
		// A decimal comma, as some locales write, doesn't break the fares.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			data.fromRequestString(answer);
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals("8.00", data.m_Start.get("minimum_price"));
		assertEquals("22:00", data.m_Night.get("begin_time"));
		assertEquals("0.50", data.m_Meterunit.get("price"));
		assertEquals(answer, data.toRequestString());
	}

	@Test
	public void lookupTimersEndAfterTheirTenSeconds() throws Exception {
		new GetMyCityTask(null);
		Thread.sleep(11000);
		for (StackTraceElement[] frames : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : frames)
				assertFalse(frame.getClassName().startsWith(GetMyCityTask.class.getName()));
	}

	@Test
	public void unknownCityFailsAndAMissingUserIdIsStillSent() throws Exception {
		AppRun.server();
		HttpRequest.m_context = m_app;
		HttpRequest.m_noNetworkHandler = new Handler(Looper.getMainLooper());
		final boolean[] result = new boolean[2];
		new GetCitySettingRequest((ok, setting) -> result[0] = ok, "火星").execute();
		assertFalse(result[0]);
		final String[] fares = new String[1];
		new GetUserSettingRequest((ok, setting) -> { result[1] = ok; fares[0] = setting; }, null, "杭州").execute();
		assertTrue(result[1]);
		assertTrue(fares[0].endsWith("CityName=杭州"));
	}
}
