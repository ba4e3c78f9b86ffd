/*
 * libTaximeter: the fare engine behind mode.JNILib.
 *
 * A trip starts with _Taximeter_init (the fares) and takes GPS fixes through
 * _Taximeter_InputGPSLatLongDataWithPreSecond. Each fix is projected to Gauss-Krueger plane
 * coordinates about the given central meridian (Krasovsky ellipsoid); the distance and the time
 * since the previous fix are added to the journey and the trip time, and below the slow-speed
 * limit the time also counts as waiting. The start price covers the first distance; past it each
 * meter costs the unit price of that moment (night or day), past the over-distance distance the
 * over-distance price; each full waiting unit adds its meters at the second unit price. The total
 * moves in whole jump steps above the start price.
 */
#include <jni.h>
#include <math.h>

#define DAY 0
#define NIGHT 1

static struct {
	double centralMeridian;
	double startRange;		/* m covered by the start price */
	double overRange;		/* m after which the over-distance price applies, 0 = none */
	double startPrice[2];
	double firstUnit[2];	/* per meter, past the start range */
	double secondUnit[2];	/* per meter, for the waiting units */
	double overUnit[2];		/* per meter, past the over range */
	int nightBegin, nightEnd;	/* minutes of the day */
	double slowKmh;
	double jump;
	double waitUnitSeconds, waitUnitMeters;
} fare;

static struct {
	int startNight;
	int hasPoint;
	double x, y;
	jlong tick;
	double journey, waitTime, expendTime;
	double distanceCost, waitCost;
	long waitUnits;
	int isNight, isSlow;
} trip;

static const typeof(trip) noTrip;

static int isNightAt(int hour, int minute)
{
	int t = hour * 60 + minute;
	if (fare.nightBegin <= fare.nightEnd)
		return t >= fare.nightBegin && t < fare.nightEnd;
	return t >= fare.nightBegin || t < fare.nightEnd;
}

/* Gauss-Krueger projection of a point, in meters (x north, y east of the central meridian). */
static void project(double longitude, double latitude, double *x, double *y)
{
	const double a = 6378245.0, f = 1 / 298.3;
	double e2 = 2 * f - f * f, ep2 = e2 / (1 - e2);
	double e4 = e2 * e2, e6 = e4 * e2;
	double b = latitude * M_PI / 180, l = (longitude - fare.centralMeridian) * M_PI / 180;
	double sinB = sin(b), cosB = cos(b), t = tan(b), t2 = t * t;
	double eta2 = ep2 * cosB * cosB;
	double n = a / sqrt(1 - e2 * sinB * sinB);
	double m = a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * b
			- (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * sin(2 * b)
			+ (15 * e4 / 256 + 45 * e6 / 1024) * sin(4 * b)
			- (35 * e6 / 3072) * sin(6 * b));
	double lc = l * cosB, lc2 = lc * lc;
	*x = m + n * t * (lc2 / 2 + lc2 * lc2 / 24 * (5 - t2 + 9 * eta2 + 4 * eta2 * eta2)
			+ lc2 * lc2 * lc2 / 720 * (61 - 58 * t2 + t2 * t2));
	*y = n * (lc + lc * lc2 / 6 * (1 - t2 + eta2)
			+ lc * lc2 * lc2 / 120 * (5 - 18 * t2 + t2 * t2 + 14 * eta2 - 58 * eta2 * t2));
}

static double overlap(double from, double to, double low, double high)
{
	double d = fmin(to, high) - fmax(from, low);
	return d > 0 ? d : 0;
}

static int isOver(void)
{
	return fare.overRange > 0 && trip.journey > fare.overRange;
}

static double totalPrice(void)
{
	double start = fare.startPrice[trip.startNight];
	double raw = start + trip.distanceCost + trip.waitCost;
	if (fare.jump <= 0)
		return raw;
	return start + floor((raw - start) / fare.jump + 1e-9) * fare.jump;
}

JNIEXPORT void JNICALL Java_com_rallevik_taximeter_mode_JNILib__1Taximeter_1init(JNIEnv *env, jclass cls,
		jdouble centralMeridian, jdouble startRange, jdouble overRange,
		jdouble dayStart, jdouble dayFirst, jdouble daySecond, jdouble dayOver,
		jdouble nightStart, jdouble nightFirst, jdouble nightSecond, jdouble nightOver,
		jint nightBeginHour, jint nightBeginMinute, jint nightEndHour, jint nightEndMinute,
		jdouble slowKmh, jint hour, jint minute, jdouble jump, jdouble waitUnitSeconds, jdouble waitUnitMeters)
{
	fare.centralMeridian = centralMeridian;
	fare.startRange = startRange;
	fare.overRange = overRange;
	fare.startPrice[DAY] = dayStart;
	fare.firstUnit[DAY] = dayFirst;
	fare.secondUnit[DAY] = daySecond;
	fare.overUnit[DAY] = dayOver;
	fare.startPrice[NIGHT] = nightStart;
	fare.firstUnit[NIGHT] = nightFirst;
	fare.secondUnit[NIGHT] = nightSecond;
	fare.overUnit[NIGHT] = nightOver;
	fare.nightBegin = nightBeginHour * 60 + nightBeginMinute;
	fare.nightEnd = nightEndHour * 60 + nightEndMinute;
	fare.slowKmh = slowKmh;
	fare.jump = jump;
	fare.waitUnitSeconds = waitUnitSeconds;
	fare.waitUnitMeters = waitUnitMeters;
	trip = noTrip;
	trip.startNight = trip.isNight = isNightAt(hour, minute);
}

JNIEXPORT void JNICALL Java_com_rallevik_taximeter_mode_JNILib__1Taximeter_1uninit(JNIEnv *env, jclass cls)
{
	trip = noTrip;
}

JNIEXPORT void JNICALL Java_com_rallevik_taximeter_mode_JNILib__1Taximeter_1InputGPSLatLongDataWithPreSecond(
		JNIEnv *env, jclass cls, jint hour, jint minute, jlong tick, jdouble longitude, jdouble latitude,
		jboolean reset)
{
	double x, y;
	project(longitude, latitude, &x, &y);
	trip.isNight = isNightAt(hour, minute);
	if (trip.hasPoint && !reset) {
		int n = trip.isNight ? NIGHT : DAY;
		double d = hypot(x - trip.x, y - trip.y);
		double seconds = (tick - trip.tick) / 1000.0;
		double from = trip.journey;
		double overStart = fare.overRange > 0 ? fmax(fare.overRange, fare.startRange) : HUGE_VAL;
		trip.journey += d;
		trip.distanceCost += overlap(from, trip.journey, fare.startRange, overStart) * fare.firstUnit[n]
				+ overlap(from, trip.journey, overStart, HUGE_VAL) * fare.overUnit[n];
		if (seconds > 0) {
			trip.expendTime += seconds;
			trip.isSlow = d / seconds * 3.6 < fare.slowKmh;
			if (trip.isSlow)
				trip.waitTime += seconds;
		}
		if (fare.waitUnitSeconds > 0) {
			long units = (long) floor(trip.waitTime / fare.waitUnitSeconds + 1e-9);
			trip.waitCost += (units - trip.waitUnits) * fare.waitUnitMeters * fare.secondUnit[n];
			trip.waitUnits = units;
		}
	}
	trip.hasPoint = 1;
	trip.x = x;
	trip.y = y;
	trip.tick = tick;
}

JNIEXPORT jdouble JNICALL Java_com_rallevik_taximeter_mode_JNILib__1Taximeter_1GetOutputResult_1lpdTotalPriceInRMB(
		JNIEnv *env, jclass cls)
{
	return totalPrice();
}

JNIEXPORT jdouble JNICALL Java_com_rallevik_taximeter_mode_JNILib__1Taximeter_1GetOutputResult_1lpdUnitPriceInMeter(
		JNIEnv *env, jclass cls)
{
	int n = trip.isNight ? NIGHT : DAY;
	return isOver() ? fare.overUnit[n] : fare.firstUnit[n];
}

JNIEXPORT jdouble JNICALL Java_com_rallevik_taximeter_mode_JNILib__1Taximeter_1GetOutputResult_1lpdJourneyInMeter(
		JNIEnv *env, jclass cls)
{
	return trip.journey;
}

JNIEXPORT jdouble JNICALL Java_com_rallevik_taximeter_mode_JNILib__1Taximeter_1GetOutputResult_1lpdWaitTime(
		JNIEnv *env, jclass cls)
{
	return trip.waitTime;
}

JNIEXPORT jdouble JNICALL Java_com_rallevik_taximeter_mode_JNILib__1Taximeter_1GetOutputResult_1lpdExpendTime(
		JNIEnv *env, jclass cls)
{
	return trip.expendTime;
}

JNIEXPORT jint JNICALL Java_com_rallevik_taximeter_mode_JNILib__1Taximeter_1GetOutputResult_1lpbIsNight(
		JNIEnv *env, jclass cls)
{
	return trip.isNight;
}

JNIEXPORT jint JNICALL Java_com_rallevik_taximeter_mode_JNILib__1Taximeter_1GetOutputResult_1lpbIsSingleJourneyInMeter(
		JNIEnv *env, jclass cls)
{
	return isOver();
}

JNIEXPORT jint JNICALL Java_com_rallevik_taximeter_mode_JNILib__1Taximeter_1GetOutputResult_1lpbIsSlowSpeed(
		JNIEnv *env, jclass cls)
{
	return trip.isSlow;
}
