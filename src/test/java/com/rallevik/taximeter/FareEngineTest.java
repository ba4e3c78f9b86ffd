package com.rallevik.taximeter;

import static org.junit.Assert.assertEquals;

import com.rallevik.taximeter.mode.JNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The fare engine libTaximeter through JNILib. Fares: 10.00 for 3 km, 2.00 per km, 3.00 per km
 * past 10 km; at night (23:00 to 5:00) 12.00, 2.40 and 3.60; slow below 12 km/h; every 300 s of
 * waiting charges 1 km.
 */
@RunWith(RobolectricTestRunner.class)
public class FareEngineTest {
	static final double LNG = 117.0, LAT = 40.0;
	/** Meters per degree of latitude at 40 degrees on the Krasovsky ellipsoid. */
	static final double METERS_PER_DEGREE = 111035.6;
	long m_tick;

	static void init(int hour, int minute, double jump) {
		JNILib._Taximeter_init(117, 3000, 10000, 10, 0.002, 0.002, 0.003, 12, 0.0024, 0.0024, 0.0036,
				23, 0, 5, 0, 12, hour, minute, jump, 300, 1000);
	}

	/** A fix the given meters north of the start, the given seconds after the previous one. */
	void fix(int hour, int minute, double seconds, double meters, boolean reset) {
		m_tick += (long) (seconds * 1000);
		JNILib._Taximeter_InputGPSLatLongDataWithPreSecond(hour, minute, m_tick, LNG, LAT + meters / METERS_PER_DEGREE,
				reset);
	}

	static double price() {
		return JNILib._Taximeter_GetOutputResult_lpdTotalPriceInRMB();
	}

	static double journey() {
		return JNILib._Taximeter_GetOutputResult_lpdJourneyInMeter();
	}

	@Test
	public void startPriceCoversTheFirstDistanceThenTheBandsApply() {
		init(12, 0, 0);
		fix(12, 0, 0, 0, false);
		fix(12, 0, 60, 2000, false);
		assertEquals(2000, journey(), 2);
		assertEquals(10, price(), 1e-9);
		fix(12, 0, 60, 8000, false);
		assertEquals(10 + (journey() - 3000) * 0.002, price(), 1e-9);
		assertEquals(0.002, JNILib._Taximeter_GetOutputResult_lpdUnitPriceInMeter(), 1e-12);
		assertEquals(0, JNILib._Taximeter_GetOutputResult_lpbIsSingleJourneyInMeter());
		fix(12, 0, 60, 12000, false);
		assertEquals(12000, journey(), 12);
		assertEquals(10 + 7000 * 0.002 + (journey() - 10000) * 0.003, price(), 1e-9);
		assertEquals(0.003, JNILib._Taximeter_GetOutputResult_lpdUnitPriceInMeter(), 1e-12);
		assertEquals(1, JNILib._Taximeter_GetOutputResult_lpbIsSingleJourneyInMeter());
		assertEquals(180, JNILib._Taximeter_GetOutputResult_lpdExpendTime(), 1e-9);
		assertEquals(0, JNILib._Taximeter_GetOutputResult_lpbIsSlowSpeed());
	}

	@Test
	public void nightIsTheFixesClockTimeInAWindowAcrossMidnight() {
		init(23, 30, 0);
		fix(4, 59, 0, 0, false);
		assertEquals(1, JNILib._Taximeter_GetOutputResult_lpbIsNight());
		fix(4, 59, 60, 4000, false);
		assertEquals(12 + (journey() - 3000) * 0.0024, price(), 1e-9);
		assertEquals(0.0024, JNILib._Taximeter_GetOutputResult_lpdUnitPriceInMeter(), 1e-12);
		double before = price(), from = journey();
		fix(5, 0, 60, 5000, false);
		assertEquals(0, JNILib._Taximeter_GetOutputResult_lpbIsNight());
		assertEquals(before + (journey() - from) * 0.002, price(), 1e-9);
		fix(22, 59, 60, 5000, false);
		assertEquals(0, JNILib._Taximeter_GetOutputResult_lpbIsNight());
		fix(23, 0, 60, 5000, false);
		assertEquals(1, JNILib._Taximeter_GetOutputResult_lpbIsNight());

		init(22, 59, 0);
		assertEquals(10, price(), 1e-9);
	}

	@Test
	public void eachFullWaitingUnitChargesItsMeters() {
		init(12, 0, 0);
		fix(12, 0, 0, 0, false);
		fix(12, 0, 200, 10, false);
		assertEquals(1, JNILib._Taximeter_GetOutputResult_lpbIsSlowSpeed());
		assertEquals(200, JNILib._Taximeter_GetOutputResult_lpdWaitTime(), 1e-9);
		assertEquals(10, price(), 1e-9);
		fix(12, 0, 100, 20, false);
		assertEquals(300, JNILib._Taximeter_GetOutputResult_lpdWaitTime(), 1e-9);
		assertEquals(12, price(), 1e-9);
		fix(12, 0, 1, 1020, false);
		assertEquals(0, JNILib._Taximeter_GetOutputResult_lpbIsSlowSpeed());
		assertEquals(300, JNILib._Taximeter_GetOutputResult_lpdWaitTime(), 1e-9);
		assertEquals(301, JNILib._Taximeter_GetOutputResult_lpdExpendTime(), 1e-9);
	}

	@Test
	public void totalMovesInWholeJumpStepsAboveTheStartPrice() {
		init(12, 0, 1.0);
		fix(12, 0, 0, 0, false);
		fix(12, 0, 60, 3400, false);
		assertEquals(10, price(), 1e-9);
		fix(12, 0, 60, 3600, false);
		assertEquals(11, price(), 1e-9);
		fix(12, 0, 60, 4400, false);
		assertEquals(12, price(), 1e-9);
	}

	@Test
	public void aResetFixOnlySetsThePointToMeasureFrom() {
		init(12, 0, 0);
		fix(12, 0, 0, 0, false);
		fix(12, 0, 60, 1000, false);
		double journey = journey();
		fix(12, 0, 600, 6000, true);
		assertEquals(journey, journey(), 1e-9);
		assertEquals(60, JNILib._Taximeter_GetOutputResult_lpdExpendTime(), 1e-9);
		fix(12, 0, 60, 7000, false);
		assertEquals(2 * journey, journey(), 2);

		JNILib._Taximeter_uninit();
		assertEquals(0, journey(), 0);
	}
}
