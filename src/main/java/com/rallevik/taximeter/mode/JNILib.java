package com.rallevik.taximeter.mode;

public class JNILib {
	static {
		// The library loads when the class is first used. If it is missing, that first use throws
		// UnsatisfiedLinkError.
		System.loadLibrary("Taximeter");
	}

	public static native int test();
	
	/**
	 * The JNI symbol is derived from the package, class and method name, with "_" escaped as "_1".
	 * Renaming a method, or changing any of the 21 parameters, must be matched in the native
	 * export.
	 */
	public static native void _Taximeter_init(double dParam1, double dParam2,
			double dParam3, double dParam4, double dParam5, double dParam6, double dParam7, double dParam8, double dParam9,
			double dParam10, double dParam11, int nParam12, int nParam13, int nParam14, int nParam15, double dParam16,
			int nParam17, int nParam18, double dParam19, double dParam20, double dParam21);

	public static native void _Taximeter_uninit();

	public static native void _Taximeter_InputGPSLatLongDataWithPreSecond(
			int nRole, int nSpeed, long lDistrictId, double dCentroLatitude,
			double dCentroLongtitude, boolean bIsBroadcast);

	public static native double _Taximeter_GetOutputResult_lpdJourneyInMeter();

	public static native double _Taximeter_GetOutputResult_lpdTotalPriceInRMB();

	public static native int _Taximeter_GetOutputResult_lpbIsNight();

	public static native double _Taximeter_GetOutputResult_lpdWaitTime();

	public static native double _Taximeter_GetOutputResult_lpdExpendTime();

	public static native int _Taximeter_GetOutputResult_lpbIsSingleJourneyInMeter();

	public static native double _Taximeter_GetOutputResult_lpdUnitPriceInMeter();

	public static native int _Taximeter_GetOutputResult_lpbIsSlowSpeed();
}
