/*
 * Declares static native entry points into the library named Taximeter, which the static
 * initializer loads when the class is first initialized. The result getters take no arguments, so
 * their values come from state held inside the native library after earlier calls.
 */
package com.rallevik.taximeter.mode;

public class JNILib {
	static {
		// If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class
		// fails to initialize, so none of these methods can be called.
		System.loadLibrary("Taximeter");
	}

	public static native int test();
	
	public static native void _Taximeter_init(double dCentralMeridian, double dDayFirstUnitPriceInMeterRange,
			double dDaySecondUnitPriceInMeterRange, double dDayStartPrice, double dDayFirstUnitPriceInRmbPreMeter,
			double dDaySecondUnitPriceInRmbPreMeter, double dDayThirdUnitPriceInRmbPreMeter, double dNightStartPrice,
			double dNightFirstUnitPriceInRmbPreMeter, double dNightSecondUnitPriceInRmbPreMeter,
			double dNightThirdUnitPriceInRmbPreMeter, int iStartHourForNight, int iStartMinuteForNight,
			int iEndHourForNight, int iEndMinuteForNight, double dMinSpeedEexpressStopInKmPreHour,
			int iCurTimeHour, int iCurTimeMinute, double dJumpMeterValue, double dWaitTimeUnitInSecond,
			double dWaitTimeUnitEqualInMeter);

	public static native void _Taximeter_uninit();

	/**
	 * ulCurTickCount is a 64-bit Java long on this side of the boundary.
	 */
	public static native void _Taximeter_InputGPSLatLongDataWithPreSecond(
			int iCurTimeHour, int iCurTimeMinute, long ulCurTickCount, double dLong,
			double dLat, boolean bReset);

	public static native double _Taximeter_GetOutputResult_lpdJourneyInMeter();

	public static native double _Taximeter_GetOutputResult_lpdTotalPriceInRMB();

	public static native int _Taximeter_GetOutputResult_lpbIsNight();

	public static native double _Taximeter_GetOutputResult_lpdWaitTime();

	public static native double _Taximeter_GetOutputResult_lpdExpendTime();

	public static native int _Taximeter_GetOutputResult_lpbIsSingleJourneyInMeter();

	public static native double _Taximeter_GetOutputResult_lpdUnitPriceInMeter();

	public static native int _Taximeter_GetOutputResult_lpbIsSlowSpeed();
}
