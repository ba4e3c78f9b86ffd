/*
 * Receives the native calculator's eight outputs after each accepted fix: five doubles followed by
 * three int flags.
 */
package com.rallevik.taximeter.mode;

public interface CalculateProcessorCallback
{
	void onCalculateResult(double _TotalPriceInRMB,
            double _UnitPriceInMeter,
            double _JourneyInMeter,
            double _WaitTime,
            double _ExpendTime,
            int _IsNight,
            int _IsSingleJourneyInMeter,
            int _IsSlowSpeed
            );
}
