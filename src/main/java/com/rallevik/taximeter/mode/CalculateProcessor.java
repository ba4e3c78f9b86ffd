/*
 * Drives a fare calculation that lives in native code. start parses the user's tariff settings
 * into per-metre prices, metre ranges and night hours and passes them to the native init call.
 * process then feeds each accepted location fix into the native calculator, stamped with local
 * time and a millisecond tick, and hands the eight outputs to the callback. m_nState gates
 * process: only RUN and RESUME feed fixes, and RESUME sends its first accepted fix with a reset
 * flag before returning to RUN. initService must run first, since it builds the location filter
 * that process uses.
 */
package com.rallevik.taximeter.mode;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.rallevik.taximeter.FileLog;
import com.rallevik.taximeter.data.UserSettingData;

import java.util.Date;

public class CalculateProcessor
{
	/**
	 * STOP and PAUSE make process ignore fixes and RUN feeds them normally. RESUME lasts only
	 * until the next accepted fix.
	 */
	public static final int STATE_STOP   = 0;
	public static final int STATE_RUN    = 1;
	public static final int STATE_PAUSE  = 2;
	public static final int STATE_RESUME = 3;
	
	// alarm timer
	CalculateAlarmManager m_alarmManager;
	// callback
	CalculateProcessorCallback m_callback;
	// device location
	DeviceLocation m_deviceLocation;
    DeviceLocationCallback m_deviceLocationCallback;
	// user context
	Context m_Context;
    /**
     * Passed to getAutoLocation on every fix; how it filters a fix is decided there.
     */
    public double m_dblAccuracy;
    // run / stop / pause / resume
    int m_nState;
    // sleep
    int m_nSleepSeconds;
    
    /**
     * Counts the fixes passed to the native calculator; initService and start reset it to zero.
     */
    double dTestCount;
    
	/**
	 * Sets the state to STOP and builds the DeviceLocation that process reads coordinates from, so
	 * it must precede start and process. Calling it again replaces all of these objects.
	 */
	public void initService(Context context, 
			                double dblAccuracy, 
			                int nSleepSeconds,
			                CalculateProcessorCallback callback
			                )
	{
		m_Context = context;	
		m_alarmManager = new CalculateAlarmManager();
		m_callback = callback;
		m_dblAccuracy = dblAccuracy;
		m_nSleepSeconds = nSleepSeconds;
		m_nState = STATE_STOP;
		dTestCount = 0;
		
		// This is a static slot, so only the most recently initialized processor is reachable
		// through AlarmReceiver; a later instance overwrites an earlier one.
		AlarmReceiver.m_service = this;
		
		// Both methods are empty, so location updates delivered to this handler change nothing
		// here; fares advance only through process.
		m_deviceLocationCallback = new DeviceLocationCallback()
		{
			@Override
			public void onLocationChanged(Location location)
			{
			}

			@Override
			public void onGpsStatusChanged(int event)
			{
			}	
		};
		m_deviceLocation = new DeviceLocation(context, m_deviceLocationCallback);
	}
	
	public int getState()
	{
		return m_nState;
		
	}
	
	/**
	 * Settings arrive as strings and are parsed here. A missing or non-numeric value makes parsing
	 * throw before the native init call, leaving m_nState unchanged.
	 */
	public void start(UserSettingData setting, String strCurrentTime)
	{
		Log.e("taximeter", "processor start");
		double _dCentralMeridian = 0.0;
		double _dDayFirstUnitPriceInMeterRange = 0.0; 
		double _dDaySecondUnitPriceInMeterRange = 0.0;
		double dDayStartPrice = 0.0;
		double dDayFirstUnitPriceInRmbPreMeter = 0.0; 
		double dNightFirstUnitPriceInRmbPreMeter = 0.0;
		int _iStartHourForNight = 0;
		int _iStartMinuteForNight = 0;
		int _iEndHourForNight = 0;
		int _iEndMinuteForNight = 0;
		// Fixed at 12 and passed to native init unchanged; no setting overrides it.
		double _dMinSpeedEexpressStopInKmPreHour = 12;
		int _iCurTimeHour = 0;
		int _iCurTimeMinute = 0;
		double _dJumpMeterValue = 0.0;
		
		dDayStartPrice = Double.parseDouble(setting.m_Start.get("minimum_price"));
		// Dividing by 1000 turns a per-kilometre price into a per-metre one: unit_price 2.3 gives
		// 0.0023.
		dDayFirstUnitPriceInRmbPreMeter = Double.parseDouble(setting.m_Start.get("unit_price")) / 1000;
		// Scales the day per-metre price by the night add_percent: with 20 and 0.0023 the result
		// is 120 × 0.0023 / 100 = 0.00276.
		dNightFirstUnitPriceInRmbPreMeter = (100 + Double.parseDouble(setting.m_Night.get("add_percent"))) * dDayFirstUnitPriceInRmbPreMeter / 100;
		_dCentralMeridian = Double.parseDouble(setting.m_Center.get("central_meridian"));//中央经线
		// Kilometre settings become metres: minimum_kilometer 3 gives 3000.
		_dDayFirstUnitPriceInMeterRange = Double.parseDouble(setting.m_Start.get("minimum_kilometer")) * 1000;//最小载客计费里程
		_dDaySecondUnitPriceInMeterRange = Double.parseDouble(setting.m_Overdistance.get("kilometer")) * 1000;//基本载客计费里
		// Only the first two colon-separated parts are read, so "23:30" gives hour 23 and minute
		// 30. A value without a colon throws ArrayIndexOutOfBoundsException, and hours and minutes
		// are not range-checked here.
		_iStartHourForNight = Integer.parseInt(setting.m_Night.get("begin_time").split(":")[0]);//夜间起始时间，0 - 23
		_iStartMinuteForNight = Integer.parseInt(setting.m_Night.get("begin_time").split(":")[1]);//夜间起始时间，0 - 59
		_iEndHourForNight = Integer.parseInt(setting.m_Night.get("end_time").split(":")[0]);//夜间结束时间，0 - 23
		_iEndMinuteForNight = Integer.parseInt(setting.m_Night.get("end_time").split(":")[1]);//夜间结束时间，0 - 59
	
		_iCurTimeHour = Integer.parseInt(strCurrentTime.split(":")[0]);//例如：早上9:20，则：_iCurTimeHour = 9; _iCurTimeMinute = 20;
		_iCurTimeMinute = Integer.parseInt(strCurrentTime.split(":")[1]);//例如：早上9:20，则：_iCurTimeHour = 9; _iCurTimeMinute = 20;
		// Read from the meter-unit price and passed through without scaling.
		_dJumpMeterValue = Double.parseDouble(setting.m_Meterunit.get("price"));
		
		// Builds one file-log line listing the native init arguments in the order they are passed.
		StringBuilder bud = new StringBuilder();
		bud.append("_dCentralMeridian="      + _dCentralMeridian);bud.append(", ");
		bud.append("_dDayFirstUnitPriceInMeterRange="     + _dDayFirstUnitPriceInMeterRange); bud.append(", ");
		bud.append("_dDaySecondUnitPriceInMeterRange="      + _dDaySecondUnitPriceInMeterRange);bud.append(", ");
		bud.append("dDayStartPrice="     + dDayStartPrice); bud.append(", ");
		bud.append("dDayFirstUnitPriceInRmbPreMeter="      + dDayFirstUnitPriceInRmbPreMeter); bud.append(", ");
		bud.append("dDayFirstUnitPriceInRmbPreMeter="      + dDayFirstUnitPriceInRmbPreMeter);bud.append(", ");
		bud.append("dDayFirstUnitPriceInRmbPreMeter="      + (100 + Double.parseDouble(setting.m_Overdistance.get("add_percent"))) * dDayFirstUnitPriceInRmbPreMeter / 100);bud.append(", ");
		bud.append("dDayStartPrice="     + (100 + Double.parseDouble(setting.m_Night.get("add_percent"))) * dDayStartPrice / 100); bud.append(", ");
		bud.append("dNightFirstUnitPriceInRmbPreMeter="      + dNightFirstUnitPriceInRmbPreMeter); bud.append(", ");
		bud.append("dNightFirstUnitPriceInRmbPreMeter="      + dNightFirstUnitPriceInRmbPreMeter);bud.append(", ");
		bud.append("dNightFirstUnitPriceInRmbPreMeter="      + (100 + Double.parseDouble(setting.m_Overdistance.get("add_percent"))) * dNightFirstUnitPriceInRmbPreMeter / 100);bud.append(", ");
		bud.append("_iStartHourForNight="      + _iStartHourForNight); bud.append(", ");
		bud.append("_iStartMinuteForNight="      + _iStartMinuteForNight);bud.append(", ");
		bud.append("_iEndHourForNight="      + _iEndHourForNight);bud.append(", ");
		bud.append("_iEndMinuteForNight="      + _iEndMinuteForNight);bud.append(", ");
		bud.append("_dMinSpeedEexpressStopInKmPreHour="      + _dMinSpeedEexpressStopInKmPreHour);bud.append(", ");
		bud.append("_iCurTimeHour="      + _iCurTimeHour);bud.append(", ");
		bud.append("_iCurTimeMinute="      + _iCurTimeMinute);bud.append(", ");
		bud.append("_dJumpMeterValue="      + _dJumpMeterValue);bud.append(", ");
		bud.append("Double.parseDouble(setting.m_Waiting.get(\"minute_unit\"))*60.0f=" + Double.parseDouble(setting.m_Waiting.get("minute_unit"))*60);bud.append(", ");
		bud.append("Double.parseDouble(setting.m_Waiting.get(\"equal_kilometer\"))*1000.0f=" + Double.parseDouble(setting.m_Waiting.get("equal_kilometer"))*1000);
		
		FileLog.write(bud.toString());
		
		// The argument order follows the native signature. It opens with the meridian and the two
		// metre ranges. Next come the day start price and the day per-metre price twice, then once
		// scaled by the over-distance add_percent (50 gives 1.5 times). The night start price
		// follows, as the start price scaled by the night add_percent, then the same three prices
		// for night. Last come the night window, the minimum speed, the current time and the jump
		// value. Waiting minutes are converted to seconds (5 gives 300) and waiting kilometres to
		// metres.
		JNILib._Taximeter_init(_dCentralMeridian, 
				               _dDayFirstUnitPriceInMeterRange, 
				               _dDaySecondUnitPriceInMeterRange, 
				               dDayStartPrice,
				               dDayFirstUnitPriceInRmbPreMeter, 
				               dDayFirstUnitPriceInRmbPreMeter, 
				               (100 + Double.parseDouble(setting.m_Overdistance.get("add_percent"))) * dDayFirstUnitPriceInRmbPreMeter / 100, 
				               (100 + Double.parseDouble(setting.m_Night.get("add_percent"))) * dDayStartPrice / 100, 
				               dNightFirstUnitPriceInRmbPreMeter, 
				               dNightFirstUnitPriceInRmbPreMeter, 
				               (100 + Double.parseDouble(setting.m_Overdistance.get("add_percent"))) * dNightFirstUnitPriceInRmbPreMeter / 100, 
				               _iStartHourForNight, 
				               _iStartMinuteForNight, 
				               _iEndHourForNight, 
				               _iEndMinuteForNight, 
				               _dMinSpeedEexpressStopInKmPreHour, 
				               _iCurTimeHour, 
				               _iCurTimeMinute, 
				               _dJumpMeterValue,
				               Double.parseDouble(setting.m_Waiting.get("minute_unit"))*60,
				               Double.parseDouble(setting.m_Waiting.get("equal_kilometer"))*1000);
		// Set only after native init returns. The first fix accepted after start is therefore sent
		// with reset false.
		m_nState = STATE_RUN;
		
		
		dTestCount = 0;
	}
	/**
	 * The state is set to STOP before native state is released. Later calls to process then match
	 * neither branch and make no native call until start runs again.
	 */
	public void stop()
	{
		m_nState = STATE_STOP;
		JNILib._Taximeter_uninit();
	}
	/**
	 * While paused, process drops fixes instead of buffering them, so nothing from the pause
	 * reaches the calculator.
	 */
	public void pause()
	{
		m_nState = STATE_PAUSE;
	}
	/**
	 * Only changes the state; no native call happens until process receives a fix that
	 * getAutoLocation accepts.
	 */
	public void resume()
	{
		m_nState = STATE_RESUME;
	}
	/**
	 * The hour and minute come from the device clock at call time, not from the Location's own
	 * time. Any exception thrown while parsing, in a native call or in the callback is caught, and
	 * only its message reaches the file log.
	 */
	public void process(Location location)
	{
		try
		{		
			double _dLong = 0.0;
			double _dLat = 0.0;	
			boolean _bReset = true;
			int _iCurTimeHour = 0;
			int _iCurTimeMinute = 0;
			long _ulCurTickCount = 0;
			
			// Local hour (0-23) and minute (0-59) in the default time zone.
			Date dNow = new Date();
			_iCurTimeHour = dNow.getHours();
			_iCurTimeMinute = dNow.getMinutes();
			
	        // Wall-clock milliseconds, passed to the native side as the tick of this fix.
	        _ulCurTickCount = System.currentTimeMillis();
	        
	        StringBuilder bud = new StringBuilder();
	        // after a resume the first accepted point resets the native calculation
	        if( m_nState == STATE_RESUME)
	        {
	        	// State moves to RUN only with an accepted fix, so a rejected one keeps the reset
	        	// for the next.
	        	if( m_deviceLocation.getAutoLocation(m_dblAccuracy, location))
	        	{
	        		// The state changes before the native call, so if that call or the callback
	        		// throws, the processor is already in RUN and the next fix goes without reset.
	        		m_nState = STATE_RUN;
	        		// set gps
	    			_dLong = m_deviceLocation.m_dLongtitude;
	    			_dLat = m_deviceLocation.m_dLatitude;
	    			// Tells the native side not to continue from the last point sent before the
	    			// pause.
	    			_bReset = true;
	    			
	    			// log
	    			bud.append("JNILib._Taximeter_InputGPSLatLongDataWithPreSecond\r\n");
	    			bud.append("_iCurTimeHour=" + _iCurTimeHour); bud.append(",");
			        bud.append("_iCurTimeMinute=" + _iCurTimeMinute); bud.append(",");
			        bud.append("_ulCurTickCount=" + _ulCurTickCount); bud.append(",");
			        bud.append("_dLong=" + _dLong); bud.append(",");
			        bud.append(" _dLat="+ _dLat); bud.append(",");
			        bud.append("_bReset=" + _bReset); 
			        FileLog.write(bud.toString());
			        
	    			// process
			        JNILib._Taximeter_InputGPSLatLongDataWithPreSecond(_iCurTimeHour, _iCurTimeMinute, _ulCurTickCount, _dLong, _dLat, _bReset);
	    			dTestCount++;
	    			
	    			// log
	    			bud.setLength(0);
	    			// Reads the results the native side holds after this input; the same getters
	    			// are called again for the callback.
	    			bud.append("JNILib._Taximeter_GetOutputResult_lpdTotalPriceInRMB()=" + JNILib._Taximeter_GetOutputResult_lpdTotalPriceInRMB());bud.append(",");
	    			bud.append("JNILib._Taximeter_GetOutputResult_lpdUnitPriceInMeter()=" + JNILib._Taximeter_GetOutputResult_lpdUnitPriceInMeter());bud.append(",");
	    			bud.append("JNILib._Taximeter_GetOutputResult_lpdJourneyInMeter()=" + JNILib._Taximeter_GetOutputResult_lpdJourneyInMeter());bud.append(",");
	    			bud.append("JNILib._Taximeter_GetOutputResult_lpdWaitTime()=" + JNILib._Taximeter_GetOutputResult_lpdWaitTime());bud.append(",");
	    			bud.append("JNILib._Taximeter_GetOutputResult_lpdExpendTime()=" + JNILib._Taximeter_GetOutputResult_lpdExpendTime());bud.append(",");
	    			bud.append("JNILib._Taximeter_GetOutputResult_lpbIsNight()=" + JNILib._Taximeter_GetOutputResult_lpbIsNight());bud.append(",");	    			
	    			bud.append("JNILib._Taximeter_GetOutputResult_lpbIsSingleJourneyInMeter()=" + JNILib._Taximeter_GetOutputResult_lpbIsSingleJourneyInMeter());bud.append(",");
	    			bud.append("JNILib._Taximeter_GetOutputResult_lpbIsSlowSpeed()=" + JNILib._Taximeter_GetOutputResult_lpbIsSlowSpeed());
	    			// The log is written before the callback gets the eight outputs in the
	    			// interface order: five doubles, then the night, single-journey and slow-speed
	    			// flags as ints.
	    			FileLog.write(bud.toString());
	    			
	    			// call back
	    			m_callback.onCalculateResult(JNILib._Taximeter_GetOutputResult_lpdTotalPriceInRMB(),
		    				                     JNILib._Taximeter_GetOutputResult_lpdUnitPriceInMeter(),
		    				                     JNILib._Taximeter_GetOutputResult_lpdJourneyInMeter(),
		    				                     JNILib._Taximeter_GetOutputResult_lpdWaitTime(),
		    				                     JNILib._Taximeter_GetOutputResult_lpdExpendTime(),
		    				                     JNILib._Taximeter_GetOutputResult_lpbIsNight(),
		    				                     JNILib._Taximeter_GetOutputResult_lpbIsSingleJourneyInMeter(),
		    				                     JNILib._Taximeter_GetOutputResult_lpbIsSlowSpeed());
	        	}	
			}
	        else if (m_nState == STATE_RUN )
			{
	        	// In RUN each accepted fix goes with reset false, continuing from the previous
	        	// input. A fix that getAutoLocation rejects is skipped with no native call.
	        	if( m_deviceLocation.getAutoLocation(m_dblAccuracy, location))
	        	{
	        		// set gps
	    			_dLong = m_deviceLocation.m_dLongtitude;
	    			_dLat = m_deviceLocation.m_dLatitude;
	    			_bReset = false;
	    			
	    			// log
	    			bud.append("JNILib._Taximeter_InputGPSLatLongDataWithPreSecond\r\n");
	    			bud.append("_iCurTimeHour=" + _iCurTimeHour); bud.append(",");
			        bud.append("_iCurTimeMinute=" + _iCurTimeMinute); bud.append(",");
			        bud.append("_ulCurTickCount=" + _ulCurTickCount); bud.append(",");
			        bud.append("_dLong=" + _dLong); bud.append(",");
			        bud.append(" _dLat="+ _dLat); bud.append(",");
			        bud.append("_bReset=" + _bReset); 
			        FileLog.write(bud.toString());
			        
			        // process
			        JNILib._Taximeter_InputGPSLatLongDataWithPreSecond(_iCurTimeHour, _iCurTimeMinute, _ulCurTickCount, _dLong, _dLat, _bReset);
			        dTestCount++;
			        
	    			// log
	    			bud.setLength(0);
	    			bud.append("JNILib._Taximeter_GetOutputResult_lpdTotalPriceInRMB()=" + JNILib._Taximeter_GetOutputResult_lpdTotalPriceInRMB());bud.append(",");
	    			bud.append("JNILib._Taximeter_GetOutputResult_lpdUnitPriceInMeter()=" + JNILib._Taximeter_GetOutputResult_lpdUnitPriceInMeter());bud.append(",");
	    			bud.append("JNILib._Taximeter_GetOutputResult_lpdJourneyInMeter()=" + JNILib._Taximeter_GetOutputResult_lpdJourneyInMeter());bud.append(",");
	    			bud.append("JNILib._Taximeter_GetOutputResult_lpdWaitTime()=" + JNILib._Taximeter_GetOutputResult_lpdWaitTime());bud.append(",");
	    			bud.append("JNILib._Taximeter_GetOutputResult_lpdExpendTime()=" + JNILib._Taximeter_GetOutputResult_lpdExpendTime());bud.append(",");
	    			bud.append("JNILib._Taximeter_GetOutputResult_lpbIsNight()=" + JNILib._Taximeter_GetOutputResult_lpbIsNight());bud.append(",");	    			
	    			bud.append("JNILib._Taximeter_GetOutputResult_lpbIsSingleJourneyInMeter()=" + JNILib._Taximeter_GetOutputResult_lpbIsSingleJourneyInMeter());bud.append(",");
	    			bud.append("JNILib._Taximeter_GetOutputResult_lpbIsSlowSpeed()=" + JNILib._Taximeter_GetOutputResult_lpbIsSlowSpeed());
	    			FileLog.write(bud.toString());
	    			
	    			// call back
	    			m_callback.onCalculateResult(JNILib._Taximeter_GetOutputResult_lpdTotalPriceInRMB(),
		    				                     JNILib._Taximeter_GetOutputResult_lpdUnitPriceInMeter(),
		    				                     JNILib._Taximeter_GetOutputResult_lpdJourneyInMeter(),
		    				                     JNILib._Taximeter_GetOutputResult_lpdWaitTime(),
		    				                     JNILib._Taximeter_GetOutputResult_lpdExpendTime(),
		    				                     JNILib._Taximeter_GetOutputResult_lpbIsNight(),
		    				                     JNILib._Taximeter_GetOutputResult_lpbIsSingleJourneyInMeter(),
		    				                     JNILib._Taximeter_GetOutputResult_lpbIsSlowSpeed());
	        	}	
			}
		}catch(Exception ex)
		{
			 // Only the current fix is abandoned; the state stays as it was when the throw
			 // happened.
			 FileLog.write(ex.getMessage());
		}
	}
}
