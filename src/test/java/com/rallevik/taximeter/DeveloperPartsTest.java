package com.rallevik.taximeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.rallevik.taximeter.data.CityListData;
import com.rallevik.taximeter.mode.CalculateAlarmManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** The developer screen and the parts that only it and the log use. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperPartsTest {
	final Application m_app = RuntimeEnvironment.getApplication();

	@Test
	public void testActivityOpens() {
		assertFalse(Robolectric.buildActivity(TestActivity.class).setup().get().isFinishing());
	}

	@Test
	public void cityListIsSeededLoadedAndSaved() {
		CityListData list = new CityListData();
		list.init(m_app);
		list.load(m_app);
		assertEquals(6, list.m_CityList.size());
		assertEquals("1", list.m_CityList.get(0).get("code"));
		assertEquals("北京", list.m_CityList.get(0).get("name"));

		new TestCase().TestCityList(m_app);
		list.init(m_app);
		list.load(m_app);
		assertEquals(1, list.m_CityList.size());
		assertEquals("harbin", list.m_CityList.get(0).get("name"));
	}

	@Test
	public void alarmIsScheduledReceivedAndCanceled() throws Exception {
		AlarmManager alarms = (AlarmManager) m_app.getSystemService(Context.ALARM_SERVICE);
		CalculateAlarmManager manager = new CalculateAlarmManager();
		manager.start(m_app, 5);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(5000, alarm.getIntervalMs());
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("taximeter").stream().anyMatch(log -> log.msg.equals("onReceive")));
		manager.stop(m_app);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void fileLogAppendsUntilDeleted() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "taximeter.txt");
		FileLog.write("first");
		FileLog.write("second");
		String log = new String(Files.readAllBytes(file.toPath()));
		assertTrue(log.matches("(?s)\\[.*\\] first\r\n\\[.*\\] second\r\n"));
		FileLog.delete();
		assertFalse(file.exists());
	}
}
