/*
 * Main screen of a taxi meter: it finds the current city from a location, downloads fare settings
 * for it, shows them, and drives CalculateService through a Messenger with START, PAUSE, RESUME
 * and STOP commands. onCreate registers the network receiver, loads cached locations and settings,
 * and starts the service. onStart binds it, and onServiceConnected sends QUERY plus any pending
 * OPEN_LOCATION. Fare results come back through CalculateResultHandler and state replies through
 * IncomingHandler, and both read or overwrite the shared m_serviceState. The displayed texts are
 * saved to preferences in onPause and restored when the service reports a running or paused state.
 */
package com.rallevik.taximeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevik.taximeter.data.Preferences;
import com.rallevik.taximeter.data.UserSettingData;
import com.rallevik.taximeter.mode.CalculateProcessor;
import com.rallevik.taximeter.mode.CalculateResultReceiver;
import com.rallevik.taximeter.mode.CalculateService;
import com.rallevik.taximeter.mode.DeviceLocation;
import com.rallevik.taximeter.mode.GetMyCityTask;
import com.rallevik.taximeter.mode.GetMyCityTaskCallback;
import com.rallevik.taximeter.net.CityListRequest;
import com.rallevik.taximeter.net.GetCitySettingRequest;
import com.rallevik.taximeter.net.GetCitySettingRequestInterface;
import com.rallevik.taximeter.net.GetMyLocationCityRequest;
import com.rallevik.taximeter.net.GetMyLocationCityRequestInterface;
import com.rallevik.taximeter.net.GetUserIdRequest;
import com.rallevik.taximeter.net.GetUserIdRequestInterface;
import com.rallevik.taximeter.net.GetUserSettingRequest;
import com.rallevik.taximeter.net.GetUserSettingRequestInterface;
import com.rallevik.taximeter.net.HttpRequest;
import com.rallevik.taximeter.net.SendLogRequest;
import com.rallevik.taximeter.net.SetUserSettingRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * GetMyCityTask reports back through the three GetMyCityTaskCallback methods below; the same
 * methods are also reached through the wrapper callback built in reConnectedGetMyCity.
 */
public class MainActivity extends Activity implements GetMyCityTaskCallback{
	/**
	 * Used both as the log tag and as the wake lock tag.
	 */
	private static String TAG = "MainActivity";
	
	GetUserIdRequest m_getUserIdReq;
	UserSettingData m_userSettingData;
	GetCitySettingRequest m_getCitySettingReq;
	GetUserSettingRequest m_getUserSettingReq;
	SetUserSettingRequest m_setUserSettingReq;
	CityListRequest m_cityListDownloader;
	GetMyLocationCityRequest m_getMyCityReq;
	GetMyCityTask m_getMyCityTask;
	/**
	 * Set true by the ten-second check in startGetLocationOvertimeCheck or by RESULT_OVERTIME, and
	 * set back to false by every onLocationChanged call.
	 */
	boolean m_bIsGetLocationOvertime;
	
    CalculateProcessor m_calculateProcessor;
    Preferences m_prefs;	
    PowerManager.WakeLock m_wakeLock;
	DeviceLocation m_deviceLocation;
	/**
	 * Loaded from preferences in onCreate and updated in place by onLocationChanged. The stop
	 * button refuses to start metering while this is null or its accuracy is worse than 200
	 * meters, and the overtime thread reads it from a background thread.
	 */
	Location m_lastKnownLocation;
	NetworkReceiver m_networkReceiver;
	/**
	 * Set true in onStop and cleared in onActivityResult or by the next IncomingHandler message,
	 * which then reruns the city lookup if the meter is stopped.
	 */
	boolean m_bIsStoped;
	Thread m_thTimer;
	boolean m_bIsTimerRun;
	/**
	 * Static cache of the last position, read from preferences at creation and refreshed by
	 * onLocationChanged and by the automatic location in getCitySetting. It feeds the quick city
	 * lookup and the lookup run when the network comes back.
	 */
	public static Location m_fastPositionLocation;
	GetMyCityTask m_connectedGetMyCityTask;
	
	CalculateService m_service;
	/**
	 * Messenger for the bound service. It stays null until onServiceConnected, so commands sent
	 * before then are dropped.
	 */
	Messenger m_messenger;
	/**
	 * Holds a CalculateProcessor STATE_ value. The button handlers set it as soon as they send a
	 * command, and IncomingHandler then overwrites it with the state the service reports.
	 */
	int m_serviceState;
	
	
	/**
	 * Forwarded to the service as OPEN_LOCATION on the next bind, then cleared.
	 */
	public static Message m_msgOpenLocation;
	public static int CALCULATE_ACCURAY_METERS = CalculateService.CALCULATE_ACCURAY_METERS;
    int CALCULATE_INTERVAL_SECONDS = 5;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The log file is deleted before the first write of this creation, so the onCreate entry
        // begins the file.
        FileLog.delete();
        Log.d(TAG, "dpi:" + getResources().getDisplayMetrics().densityDpi);
        FileLog.write("------------>onCreate(),dpi:" +  getResources().getDisplayMetrics().densityDpi +",width:" +getResources().getDisplayMetrics().widthPixels+",height:" +getResources().getDisplayMetrics().heightPixels);
        
        m_bIsStoped = false;
        
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// activity.
		m_networkReceiver = new NetworkReceiver();
    	IntentFilter filter = new IntentFilter(); 
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); 
		registerReceiver(m_networkReceiver, filter);		
       
		// HttpRequest reads these statics. The no-network handler is created on the main thread,
		// so its toast runs on the UI thread even when a request posts to it from another thread.
		HttpRequest.m_context = this;
		HttpRequest.m_noNetworkHandler = new Handler(){  
            public void handleMessage(Message msg) {  
        		Toast.makeText(MainActivity.this, "无网络连接，请去设置中打开网络连接", Toast.LENGTH_LONG).show();
            }  
        };
		
        m_prefs = new Preferences( this );
        // Cached locations let the stop button and the quick city lookup work before a fresh fix
        // arrives.
        m_lastKnownLocation = m_prefs.getLastKnownLocation();
        m_fastPositionLocation = m_prefs.getFastPositionLocation();
        
        m_userSettingData = new UserSettingData();
        m_userSettingData.init( this );
        m_userSettingData.load( this );
        
        // Created here on the main thread, so fare results posted to it are handled on the UI
        // thread.
        CalculateResultReceiver.hdl = new CalculateResultHandler();
        
        // With no stored user ID, one is requested while a progress bar shows. The callback hides
        // the bar through hdlGetUserId, which is bound to the main thread whatever thread the
        // request answers on.
        if ( m_prefs.getUserId() == null )
        {
        	final ProgressBar barGetUserId = (ProgressBar)findViewById( R.id.progressBarGetUserId );
        	barGetUserId.setVisibility( View.VISIBLE );
        	final Handler hdlGetUserId = new Handler(){
        		@Override
				public void handleMessage(Message msg) {
        			barGetUserId.setVisibility( View.INVISIBLE );
				}	
        	};
        	m_getUserIdReq = new GetUserIdRequest( new GetUserIdRequestInterface(){

				@Override
				public void onGetUserIdResult(boolean bIsSuccess, String userId) {
					Log.i( TAG, "onGetUserIdResult, userId=" + userId );
					// Only a successful reply stores the ID. After a failure getUserId stays null,
					// so the next launch asks again and settings downloads fall back to the city
					// defaults.
					if ( bIsSuccess )
						m_prefs.setUserId( userId );
					hdlGetUserId.sendEmptyMessage( 0 );
				}
        	});
        	m_getUserIdReq.start();
        }
        else
        {
			Log.i( TAG,"userId=" + m_prefs.getUserId() );
			// With a known user ID, a start entry is sent as a log request instead.
			SendLogRequest req = new SendLogRequest( m_prefs.getUserId(),"android start" );
			req.start();
        }
        
        // A toast is shown when GPS is disabled. Startup goes on either way.
        m_deviceLocation = new DeviceLocation(this,null);
        if ( m_deviceLocation.isGPSEnable() == false )
        {
        	Toast.makeText(this, "请打开GPS设备！", Toast.LENGTH_SHORT).show();	
        }
        
        // The bundle is null only on a fresh start. When the activity is recreated the city lookup
        // is skipped and initData shows the settings already saved.
        if ( savedInstanceState == null )
        	getCitySetting();
        registerOnClickEvent();
        initData();
        // Starting the service as well as binding it in onStart keeps it alive across the unbind
        // in onPause. Only stopService in the exit path ends it.
        startService( new Intent(this, CalculateService.class) );
        // Set before onStart binds, so the first onServiceConnected finds it and forwards it.
        m_msgOpenLocation = Message.obtain();
        startGetLocationOvertimeCheck();
        
        // Set before reConnectedGetMyCity so that a connectivity change can reach
        // onNetworkConnected.
        NetworkReceiver.m_main = this;
        
        reConnectedGetMyCity();
    }
	
	// Without a network, prepare a task that locates the city once the network is back
	private void reConnectedGetMyCity()
	{
		// While a network is available nothing is prepared, and m_connectedGetMyCityTask keeps
		// whatever it held, null on first use. In that case onNetworkConnected does nothing.
		if ( HttpRequest.isConnect( this ) )
			return;
		// Each wrapper method forwards to this activity's own callback. The task is run later by
		// onNetworkConnected with m_fastPositionLocation.
		m_connectedGetMyCityTask = new GetMyCityTask( new GetMyCityTaskCallback(){
			
			@Override
			public void onGetMyCityLocationResult(Location location,
					Handler hdl) {
				MainActivity.this.onGetMyCityLocationResult(location, hdl);
			}

			@Override
			public void onGetMyCitySettingResult(Message msg, Handler hdlInitData) {
				MainActivity.this.onGetMyCitySettingResult(msg, hdlInitData);
			}

			@Override
			public void onGetMyCityInitData(int nResult) {
				// RESULT_OVERTIME marks a location timeout. It is not forwarded from this task, so
				// m_bIsGetLocationOvertime stays unset by it.
				if ( nResult != RESULT_OVERTIME )
					MainActivity.this.onGetMyCityInitData(nResult);				
			}
		});		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binds on every start. The matching unbind is in onPause, and replies arrive in
		// onServiceConnected.
		bindService( new Intent(this, CalculateService.class), m_serviceConnection, Context.BIND_AUTO_CREATE);
        
        // A fresh wake lock is acquired on each start and released in onStop, keeping the screen
        // on while the activity is visible.
        wakeLock();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// unbindService throws IllegalArgumentException when the connection is not registered, for
		// example after the exit path has already unbound. The error is only logged.
		try{ 
			unbindService(m_serviceConnection);
		}
		catch ( Exception ex )
		{
			Log.e( TAG,ex.getMessage() );
		}
		// The shown texts are written to preferences so tempUIDataRestore can bring them back when
		// the service reports a running or paused trip.
		tempUIDataSave();
	}

	@Override
	protected void onStop() {
		super.onStop();
		m_bIsStoped = true;
		
		wakeUnlock();
	}
	
	/**
	 * Parses the text and prints it with two decimals using Locale.US, so the separator is always
	 * a dot: "10" gives "10.00" and "7.456" gives "7.46". Double.parseDouble throws on null or
	 * non-numeric text.
	 */
	private String formatDouble( String val )
	{
		double dbl = Double.parseDouble(val);
		return String.format(Locale.US, "%.2f", dbl);
	}
	
	/**
	 * Reloads the saved settings and resets the display to a fresh trip: the total shows
	 * minimum_price, the unit price shows unit_price, the distance shows 0.0 and both timers show
	 * zero. It runs after settings downloads, after a reset and when the service reports
	 * STATE_STOP.
	 */
	private void initData()
	{
		m_userSettingData.load( this );
		
		TextView tv = (TextView)findViewById(R.id.tv_total_money);
    	tv.setText( formatDouble( m_userSettingData.m_Start.get( "minimum_price" ) ) );
    	
		TextView tv1 = (TextView)findViewById(R.id.tv_city);
		tv1.setText( m_userSettingData.m_Center.get( "city_name" )  );
		
		TextView tv2 = (TextView)findViewById(R.id.tv_price_unit_text);
		tv2.setText( m_userSettingData.m_Start.get( "unit_price" ) );
		
    	TextView tv3 = (TextView)findViewById(R.id.tv_distance_text);
    	tv3.setText("0.0");    	
    	
    	TextView tv4 = (TextView)findViewById(R.id.tv_low_speed_text);
    	tv4.setText("00'00\"");
    	
    	TextView tv5 = (TextView)findViewById(R.id.tv_total_time_text);;
    	tv5.setText("00'00\"");
		
	}
	
	@Override
	public void onGetMyCityLocationResult( Location location,final Handler hdl)
	{
		// Looks up the city name for the location. On success the name goes into m_Center and is
		// saved. Success or failure, hdl gets a Message whose obj is the Boolean outcome, the
		// shape that onGetMyCitySettingResult casts.
		m_getMyCityReq = new GetMyLocationCityRequest( new GetMyLocationCityRequestInterface(){

			@Override
			public void onGetMyLocationCityRequestResult(boolean bIsSuccess,
					String cityName) {
				if ( bIsSuccess )
				{
					m_userSettingData.m_Center.put( "city_name",cityName );
					m_userSettingData.save( MainActivity.this.getApplicationContext() );											
				}
				Message msg = new Message();
				msg.obj = bIsSuccess;
				hdl.sendMessage( msg );
			}
			
		}, location.getLongitude(),location.getLatitude()
											   );
		m_getMyCityReq.start();			
	}
	
	@Override
	public void onGetMyCitySettingResult( Message msg,
			Handler hdlInitData) {
		// msg.obj must be a Boolean. Any other object throws ClassCastException, and null throws
		// NullPointerException on unboxing.
		boolean bIsSuccess = (Boolean)msg.obj;
		if ( bIsSuccess )
		{
			TextView tv = (TextView)findViewById(R.id.tv_city);
			// Reloading from storage picks up the city name saved by the lookup before it is
			// shown. With no user ID the city defaults are downloaded, otherwise the user's own
			// settings. A failed lookup does nothing.
			m_userSettingData.load( this.getApplicationContext() );
			tv.setText( m_userSettingData.m_Center.get("city_name"));			
			if ( m_prefs.getUserId() == null )
				downloadCitySetting( hdlInitData, tv.getText().toString() );
			else
				downloadUserSetting( hdlInitData, tv.getText().toString()  );
		}		
	}
	
	/**
	 * RESULT_SUCCESS reloads the display from the saved settings, and RESULT_OVERTIME records a
	 * location timeout. Any other value only hides the progress bar.
	 */
	@Override
	public void onGetMyCityInitData( int nResult) {
		ProgressBar barGetMyCity = (ProgressBar)findViewById( R.id.progressBarGetMyCity );
		barGetMyCity.setVisibility( View.INVISIBLE );
		switch ( nResult  )
		{
		case RESULT_SUCCESS:
			initData();
			break;
	        
		case RESULT_OVERTIME:
			m_bIsGetLocationOvertime = true;
		}
		
	}
	
	/**
	 * May start two lookups: one from the cached fast position and one from the device's automatic
	 * location. Each downloads settings and calls onGetMyCityInitData(RESULT_SUCCESS) when done, so
	 * initData can run twice.
	 */
	private void getCitySetting()
	{

		// Any earlier task is cancelled, and the new one waits for onLocationChanged to run it
		// with a fix.
		ProgressBar barGetMyCity = (ProgressBar)findViewById( R.id.progressBarGetMyCity );
		barGetMyCity.setVisibility( View.VISIBLE );
		
		if ( m_getMyCityTask != null )
			m_getMyCityTask.cancel();
		
		m_getMyCityTask = new GetMyCityTask( this );		
		
		// Both download paths reply here whether or not they succeeded, and every reply is treated
		// as RESULT_SUCCESS. initData therefore reruns and shows whatever settings are currently
		// saved.
		final Handler hdl = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				onGetMyCityInitData( RESULT_SUCCESS );
			}
		};

		// Quick path from the cached position. The settings download starts whether or not the
		// lookup succeeded, using the cityName the request returned.
		if ( m_fastPositionLocation != null )
		{
								
			GetMyLocationCityRequest getMyCityReq = new GetMyLocationCityRequest( new GetMyLocationCityRequestInterface(){

				@Override
				public void onGetMyLocationCityRequestResult(boolean bIsSuccess,
						String cityName) {					
					if ( bIsSuccess )
					{
						m_userSettingData.m_Center.put( "city_name",cityName );
						m_userSettingData.save( MainActivity.this.getApplicationContext() );											
					}
					if ( m_prefs.getUserId() == null )
						downloadCitySetting( hdl, cityName );
					else
						downloadUserSetting( hdl, cityName );
				}
			}, m_fastPositionLocation.getLongitude(),m_fastPositionLocation.getLatitude()
													   );
			getMyCityReq.start();			
		}				
		 
		// This runs after the cached-position branch, so that branch uses the old cache while this
		// one uses the new automatic fix. Both lookups can run at once.
		if ( m_deviceLocation.getAutoLocation( CalculateService.CALCULATE_ACCURAY_KILOMETERS ) )
		{
			Location location = new Location( LocationManager.GPS_PROVIDER );
			location.setLongitude( m_deviceLocation.m_dLongtitude );
			location.setLatitude( m_deviceLocation.m_dLatitude );
			// The accuracy of 1000 meters is a fixed value given to the automatic position before
			// it is cached as the fast position.
			location.setAccuracy( 1000 );
			m_fastPositionLocation = location;
			m_prefs.saveFastPositionLocation( location );
			
			m_getMyCityReq = new GetMyLocationCityRequest( new GetMyLocationCityRequestInterface(){

				@Override
				public void onGetMyLocationCityRequestResult(boolean bIsSuccess,
						String cityName) {
					if ( bIsSuccess )
					{
						m_userSettingData.m_Center.put( "city_name",cityName );
						m_userSettingData.save( MainActivity.this.getApplicationContext() );											
					}
					if ( m_prefs.getUserId() == null )
						downloadCitySetting( hdl, cityName );
					else
						downloadUserSetting( hdl, cityName );
				}
				
			}, m_deviceLocation.m_dLongtitude,m_deviceLocation.m_dLatitude
												   );
			m_getMyCityReq.start();			
		}
	}
	
	private void downloadUserSetting(final Handler hdl,String cityName)
	{
		// Any request still running is stopped first, so only the newest reply writes settings.
		if ( m_getUserSettingReq != null )
			m_getUserSettingReq.stop();
		m_getUserSettingReq = new GetUserSettingRequest( new GetUserSettingRequestInterface(){

			@Override
			public void onGetUserSettingRequestResult(boolean isSuccess,
					String settings) {
				// Settings are parsed and saved only on success. The empty message is posted
				// either way so the waiting handler always finishes.
				if ( isSuccess )
				{
					m_userSettingData.fromRequestString( settings );
					m_userSettingData.save( MainActivity.this.getApplicationContext() );		
				}
				hdl.sendEmptyMessage( 0 );	
			}
		}, m_prefs.getUserId(), cityName
											   );
		m_getUserSettingReq.start();	
	}
	
	private void downloadCitySetting( final Handler hdl,String cityName )
	{
		
		// Same replace-then-start rule as downloadUserSetting. This path is used when there is no
		// user ID and fetches the city's default fares.
		if ( m_getCitySettingReq != null )
			m_getCitySettingReq.stop();
		
		m_getCitySettingReq = new GetCitySettingRequest( new GetCitySettingRequestInterface(){

			@Override
			public void onGetCityDefaultSettingRequestResult( boolean bIsSuccess,
					String setting) {
				if ( bIsSuccess )
				{
					m_userSettingData.fromRequestString( setting );
					m_userSettingData.save( MainActivity.this.getApplicationContext() );											
				}
				// Unlike downloadUserSetting, this reply carries the Boolean outcome in obj.
				Message msg = new Message();
				msg.obj = bIsSuccess;
				hdl.sendMessage( msg );
			}
			
		}, cityName
											   );
		m_getCitySettingReq.start();		
		
	}	
	
	private void showCanNotEnterSettingDialog(Context ctx,String msg)
	{
   	 	// A one-button information dialog built on this activity. The button only closes it.
   	 	AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle("提示");  
        builder.setMessage( msg );  
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            }  
        });    
        builder.create().show(); 
	
	}
	
	
	/**
	 * Three buttons share one spot and only one is visible at a time: btn_stop while stopped,
	 * btn_start while metering, btn_pause while paused. A click on stop starts metering, a click
	 * on start pauses, a click on pause resumes, and a long press on start or pause resets to
	 * stopped.
	 */
	private void registerOnClickEvent() {
    	
    	TextView tvCity = (TextView)findViewById(R.id.tv_city);
    	tvCity.setOnClickListener( 
    			new View.OnClickListener() {
    	            public void onClick(View v) {
    	            	// Fares can be edited only while stopped. The pending city task is
    	            	// cancelled before SettingActivity opens, and its return is handled in
    	            	// onActivityResult.
    	            	if ( m_serviceState != CalculateProcessor.STATE_STOP )
    					showCanNotEnterSettingDialog( MainActivity.this, 
    							"当前己经进入出租车计价状态，不能进入单价调整页面！");
    	            	else
    	            	{
            	    		if ( m_getMyCityTask != null )
            	    			m_getMyCityTask.cancel();

    	    	    		Intent intent = new Intent( v.getContext(),SettingActivity.class);
    	    	    		startActivityForResult( intent, 0 );    	        	       
    	            	}

    	            }
    	        });
    	
    	final MyButton btn = (MyButton)findViewById(R.id.btn_stop);
    	
		
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Metering needs a known location no worse than 200 meters: an accuracy of 250 is
				// refused with the warning dialog, and 150 is accepted. With no location at all
				// the same dialog shows, whether or not the overtime flag is set.
				if ( m_lastKnownLocation == null && 
					 m_bIsGetLocationOvertime == true  )
				{
					showCanNotEnterSettingDialog( MainActivity.this, 
							"取得的GPS数据暂时不正确，请将手机置于户外空旷处，等待几秒后，重试！");
					return;
				}
				else if ( m_lastKnownLocation == null )
				{
					showCanNotEnterSettingDialog( MainActivity.this, 
							"取得的GPS数据暂时不正确，请将手机置于户外空旷处，等待几秒后，重试！");
					return;
				}
				else if ( m_lastKnownLocation.getAccuracy() > 200 )
				{
					showCanNotEnterSettingDialog( MainActivity.this, 
							"取得的GPS数据暂时不正确，请将手机置于户外空旷处，等待几秒后，重试！");
					return;
				}
				
            	btn.setVisibility( View.INVISIBLE );  
            	Button btnStart = (Button)findViewById(R.id.btn_start);
            	btnStart.setVisibility( View.VISIBLE );
            	Button btnPause = (Button)findViewById(R.id.btn_pause);
            	btnPause.setVisibility( View.INVISIBLE );

            	// Shows the trip start time as HH:mm. It is reset to "00:00" when the trip is
            	// reset.
            	TextView tvTime = (TextView)findViewById(R.id.tv_time);
            	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");  
            	tvTime.setText( sdf.format(new Date()) );

            	// The state is set before the service confirms. IncomingHandler replaces it with
            	// the service's answer, and START carries the current fares as the request string.
            	m_serviceState = CalculateProcessor.STATE_RUN;
                sendToRemoteService( CalculateService.START,m_userSettingData.toRequestString()); 
			}
		});
    	
    	final MyButton btnStart = (MyButton)findViewById(R.id.btn_start);
    	
		
		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Button btnStop = (Button)findViewById(R.id.btn_stop);
            	btnStop.setVisibility( View.INVISIBLE );
            	Button btnStart = (Button)findViewById(R.id.btn_start);
            	btnStart.setVisibility( View.INVISIBLE );
            	Button btnPause = (Button)findViewById(R.id.btn_pause);
            	btnPause.setVisibility( View.VISIBLE );
            	
            	// The start button's click pauses the meter. The pause button then becomes the
            	// visible one.
            	m_serviceState = CalculateProcessor.STATE_PAUSE;
            	sendToRemoteService( CalculateService.PAUSE, null );  
				
			}
		});
		
		
		
		// The long-press reset asks for confirmation only the first time ever. The preference flag
		// is set before the dialog shows, so even a cancelled first dialog means later long
		// presses reset at once. Returning true consumes the event.
		btnStart.setOnKeyLongPressUpListener( new MyButton.MyButtonListener(){

			@Override
			public boolean onKeyLongPressUp() {
				if ( m_prefs.getLongPressedShowDialog() == false )
				{
					m_prefs.setLongPressedShowDialog( true );
					 
			    	 AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);  
			         builder.setTitle("提示");  
			         builder.setMessage("您确定要重置此次计价吗？");  
			         builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			             @Override  
			             public void onClick(DialogInterface dialog, int which) {  
			             	Button btnStop = (Button)findViewById(R.id.btn_stop);
			            	btnStop.setVisibility( View.VISIBLE );
			            	Button btnStart = (Button)findViewById(R.id.btn_start);
			            	btnStart.setVisibility( View.INVISIBLE );            	
			            	Button btnPause = (Button)findViewById(R.id.btn_pause);
			            	btnPause.setVisibility( View.INVISIBLE );    
			            	
			            	TextView tvTime = (TextView)findViewById(R.id.tv_time);
			            	tvTime.setText( "00:00" );
			            	
			            	m_serviceState = CalculateProcessor.STATE_STOP;
			            	sendToRemoteService( CalculateService.STOP, null );
			            	
			            	// m_serviceState is already STATE_STOP here, so CalculateResultHandler
			            	// ignores late results and cannot overwrite this reset.
			            	initData();
			            	
			             }  
			         });    
			         builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		                @Override  
		                public void onClick(DialogInterface dialog, int which) {  
		                                    
		                }  
		            });
			         builder.create().show(); 					
				}
				else
				{
	            	Button btnStop = (Button)findViewById(R.id.btn_stop);
	            	btnStop.setVisibility( View.VISIBLE );
	            	Button btnStart = (Button)findViewById(R.id.btn_start);
	            	btnStart.setVisibility( View.INVISIBLE );            	
	            	Button btnPause = (Button)findViewById(R.id.btn_pause);
	            	btnPause.setVisibility( View.INVISIBLE );    
	            	
	            	TextView tvTime = (TextView)findViewById(R.id.tv_time);
	            	tvTime.setText( "00:00" );
	            	
	            	m_serviceState = CalculateProcessor.STATE_STOP;
	            	sendToRemoteService( CalculateService.STOP, null );
	            	
	            	initData();					
				}
				return true;
			} 			
		}
											);
    	
    	final MyButton btnPause = (MyButton)findViewById(R.id.btn_pause);
    	
		
		// Pausing returns to STATE_RUN, the same state as after the stop button.
		btnPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button btnStop = (Button)findViewById(R.id.btn_stop);
            	btnStop.setVisibility( View.INVISIBLE );
            	Button btnStart = (Button)findViewById(R.id.btn_start);
            	btnStart.setVisibility( View.VISIBLE );
            	Button btnPause = (Button)findViewById(R.id.btn_pause);
            	btnPause.setVisibility( View.INVISIBLE );
            	
            	m_serviceState = CalculateProcessor.STATE_RUN;
            	sendToRemoteService( CalculateService.RESUME, null );
				
			}
		});
		
		// Same reset rule as the start button's long press, sharing the same one-time confirmation
		// flag.
		btnPause.setOnKeyLongPressUpListener( new MyButton.MyButtonListener(){

			@Override
			public boolean onKeyLongPressUp() {
				if ( m_prefs.getLongPressedShowDialog() == false )
				{
					m_prefs.setLongPressedShowDialog(true);
					 
    	    	 AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);  
    	         builder.setTitle("提示");  
    	         builder.setMessage("您确定要重置此次计价吗？");  
    	         builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
    	             @Override  
    	             public void onClick(DialogInterface dialog, int which) {  
    	            	 Button btnStop = (Button)findViewById(R.id.btn_stop);
    	            	 btnStop.setVisibility( View.VISIBLE );
    	            	 Button btnStart = (Button)findViewById(R.id.btn_start);
    	            	 btnStart.setVisibility( View.INVISIBLE );            	
    	            	 Button btnPause = (Button)findViewById(R.id.btn_pause);
    	            	 btnPause.setVisibility( View.INVISIBLE );    
    	            	
    	            	 TextView tvTime = (TextView)findViewById(R.id.tv_time);
    	            	 tvTime.setText( "00:00" );
    	            	
    	            	 m_serviceState = CalculateProcessor.STATE_STOP;
    	            	 sendToRemoteService( CalculateService.STOP, null );
    	            	
    	            	 initData();
    	             }  
    	         });    
    	         builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                 @Override  
                 public void onClick(DialogInterface dialog, int which) {  
                                     
                 }  
				});
    	         builder.create().show(); 					
				}
				else
				{
	            	Button btnStop = (Button)findViewById(R.id.btn_stop);
	            	btnStop.setVisibility( View.VISIBLE );
	            	Button btnStart = (Button)findViewById(R.id.btn_start);
	            	btnStart.setVisibility( View.INVISIBLE );            	
	            	Button btnPause = (Button)findViewById(R.id.btn_pause);
	            	btnPause.setVisibility( View.INVISIBLE );    
	            	
	            	TextView tvTime = (TextView)findViewById(R.id.tv_time);
	            	tvTime.setText( "00:00" );
	            	
	            	m_serviceState = CalculateProcessor.STATE_STOP;
	            	sendToRemoteService( CalculateService.STOP, null );
	            	
	            	initData();					
				}
				return true;
			}
			
		});
    	
    	
    	// Clock display starts at "00:00" until metering begins.
    	TextView tvTime = (TextView)findViewById(R.id.tv_time);
    	tvTime.setText( "00:00" );
    }

    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.i( TAG, "onActivityResult, resultCode=" + resultCode );
    	// onStop set the flag when SettingActivity covered this screen. Clearing it here keeps the
    	// next IncomingHandler message from starting a new city lookup, which could replace the
    	// city chosen in settings.
    	m_bIsStoped = false;
    	
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean result = false;
        // Back key is consumed (returns true) and asks to confirm exit, instead of letting the
        // default handling finish the activity.
        if (KeyEvent.KEYCODE_BACK == keyCode) { 

            AlertDialog.Builder builder = new AlertDialog.Builder(this);  
            builder.setTitle("你确定退出的表吗？"); 
            
             builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                 @Override  
                 public void onClick(DialogInterface dialog, int which) {  
                	 // exit anyway after 3 seconds
	           		 Thread th = new Thread(new Runnable(){
	           			 public void run()
	           			 {
	           				 try {
								Thread.sleep( 3 * 1000 );
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
	           				 finish();
	           				 System.exit( 0 );
	           			 }
	           		 });
	           		 th.start();
	           		 
                	 try
                	 {
	                	 
	                	 disableAllProgressBar();
	                	 
	                	 ProgressBar barExit = (ProgressBar)findViewById( R.id.progressBarExit);
	                     barExit.setVisibility( View.VISIBLE );
		                 // A running or paused trip is stopped first. Then location is closed, the
		                 // service is told to stop, unbound and stopped. Exceptions are swallowed
		                 // so finish and exit still run.
		                 if (m_serviceState == CalculateProcessor.STATE_RUN
		                		|| m_serviceState == CalculateProcessor.STATE_PAUSE )
		                 {
		                	 sendToRemoteService( CalculateService.STOP,null  );
		                 }						
		                 sendToRemoteService( CalculateService.CLOSE_LOCATION,null );   
		                 sendToRemoteService( CalculateService.STOP_SERVICE,null ); 						
		                 unbindService(m_serviceConnection);
		                 stopService(new Intent(MainActivity.this, CalculateService.class));					
                	 }
	                 catch ( Exception ex )
	                 { 
	                 }  
	                 finish();
	        		 System.exit( 0 );
                 }  
             });  
             builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                 @Override  
                 public void onClick(DialogInterface dialog, int which) {  
                                     
                 }  
             }); 

             builder.create().show(); 
        	
    		result = true;
        }
        else
        	result = super.onKeyDown(keyCode, event);
		return result; 
}
	
    private void wakeLock()
    {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE keeps the screen on a little longer after the lock is released in
        // onStop.
        m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, TAG);
        m_wakeLock.acquire();
    }

    private void wakeUnlock()
    {
        // Guards against releasing when no lock was ever created.
        if (m_wakeLock != null) 
        {
          m_wakeLock.release();
        }
    }

    @Override
    protected void onDestroy()
    {
        Log.i(TAG,"onDestroy()");
        FileLog.write("<------------onDestroy()");
        super.onDestroy();	
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver( m_networkReceiver );	
    }
    
    public static int dip2px(Context context, float dipValue) 
    { 
        final float scale = context.getResources().getDisplayMetrics().density; 
        // Converts dp to pixels, rounding to nearest by adding 0.5 before truncating: 11 dp at
        // density 1.5 gives 16.5 + 0.5 = 17 px.
        return (int) (dipValue * scale + 0.5f); 
    }
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FileLog.write("onSaveInstanceState");
		// onCreate checks only whether the bundle is null, not this key.
		outState.putBoolean( "saved", true );
	}
	
    
    /**
     * Receives metering results through the static CalculateResultReceiver.hdl. Results are
     * ignored while m_serviceState is STATE_STOP, so a late result cannot overwrite the display
     * that initData has just reset.
     */
    public class CalculateResultHandler extends Handler
    {
    	@SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) 
    	{
    		if ( m_serviceState != CalculateProcessor.STATE_STOP )
    		{
    			// List layout: 0 total price, 1 unit price per meter, 2 distance in meters, 3
    			// slow-speed time in seconds, 4 elapsed seconds, all Double. Indexes 5 to 7 must
    			// be Integer, or the casts throw.
    			ArrayList<Object> al = (ArrayList<Object>)(msg.obj); 
    			double dTotalPriceInRMB = ((Double)al.get(0)).doubleValue();
    			double dUnitPriceInMeter = ((Double)al.get(1)).doubleValue();
    			double dJourneyInMeter = ((Double)al.get(2)).doubleValue();
    			double dWaitTime = ((Double)al.get(3)).doubleValue();
    			double dExpendTime = ((Double)al.get(4)).doubleValue();
    			int bIsNight = ((Integer)al.get(5)).intValue();
    			int bIsSingleJourneyInMeter = ((Integer)al.get(6)).intValue();
    			int bIsSlowSpeed = ((Integer)al.get(7)).intValue();
    			
            	//总费用
            	TextView tv = (TextView)findViewById(R.id.tv_total_money);
            	// Rounds the total to a whole number and appends ".00": 23.4 shows "23.00" and
            	// 23.5 shows "24.00".
            	tv.setText( String.format("%d.00", (int)(0.5 + dTotalPriceInRMB) ) );
            	
            	//计算单价        	
            	TextView tv2 = (TextView)findViewById(R.id.tv_price_unit_text);
            	// Per-meter price times 1000 gives the per-kilometer price: 0.0024 shows "2.40".
            	tv2.setText( String.format(Locale.US, "%.2f", dUnitPriceInMeter * 1000) );
            	
           		//行驶里程
            	TextView tv3 = (TextView)findViewById(R.id.tv_distance_text);
            	
            	// Meters become kilometers with two decimals, and the last digit is cut off,
            	// leaving one decimal from the rounded value: 1234 m gives "1.23" then "1.2", and
            	// 1299 m gives "1.30" then "1.3".
            	String sz = String.format(Locale.US, "%.2f", dJourneyInMeter/1000);
            	tv3.setText( sz.substring(0, sz.length()-1) );
            	
            	//低速行驶时间
            	int iMin = (int)(dWaitTime / 60);            	
            	TextView tv4 = (TextView)findViewById(R.id.tv_low_speed_text);
            	tv4.setText( 
            				String.format("%02d’%02d\"", iMin, (int)(dWaitTime - iMin * 60)) 
            				);
            	
            	//行驶总时间
            	iMin = (int)(dExpendTime / 60);
            	TextView tv5 = (TextView)findViewById(R.id.tv_total_time_text);;
            	tv5.setText( String.format("%02d’%02d\"", iMin, (int)(dExpendTime - iMin * 60) ) 
            				);
            	
            	// The list and obj are cleared once shown.
            	al.clear();
            	msg.obj = null;
            }   		
    	}
    }
    
	/**
	 * Handler of state messages coming back from the service.
	 */
    public class IncomingHandler extends Handler {
        /**
         * Each message from the service replaces the local m_serviceState with arg1. The service's
         * state therefore wins over the value the button handlers set. STATE_RUN and STATE_RESUME
         * show the start button, STATE_PAUSE shows the pause button, and STATE_STOP shows the stop
         * button and resets the display.
         */
        @Override
        public void handleMessage(Message msg) {
        	
        	// Every service message points GetLocationReceiver back at the current activity
        	// instance.
        	GetLocationReceiver.m_main = MainActivity.this;
        	
        	m_serviceState = msg.arg1;
        	
        	switch( m_serviceState   )
        	{
        	case CalculateProcessor.STATE_RUN:
        	case CalculateProcessor.STATE_RESUME: 
        	{
        		Button btnStop = (Button)findViewById(R.id.btn_stop);
            	btnStop.setVisibility( View.INVISIBLE );
            	Button btnStart = (Button)findViewById(R.id.btn_start);
            	btnStart.setVisibility( View.INVISIBLE );            	
            	Button btnPause = (Button)findViewById(R.id.btn_pause);
            	btnPause.setVisibility( View.INVISIBLE );    
            	
            	btnStart = (Button)findViewById(R.id.btn_start);
            	btnStart.setVisibility( View.VISIBLE );        		
            	
            	// Running and paused trips get back the texts saved in onPause, so returning to
            	// the screen shows the last figures rather than a reset display.
            	tempUIDataRestore();
        	}
        	break;
        	case CalculateProcessor.STATE_STOP:   	
        	{
        		Button btnStop = (Button)findViewById(R.id.btn_stop);
            	btnStop.setVisibility( View.INVISIBLE );
            	Button btnStart = (Button)findViewById(R.id.btn_start);
            	btnStart.setVisibility( View.INVISIBLE );            	
            	Button btnPause = (Button)findViewById(R.id.btn_pause);
            	btnPause.setVisibility( View.INVISIBLE );    
            	
            	btnStop = (Button)findViewById(R.id.btn_stop);
            	btnStop.setVisibility( View.VISIBLE );  
            	
            	// A stopped service resets the display to the current saved fares.
            	initData();
        	} 
        	break;
        	case CalculateProcessor.STATE_PAUSE:
        	{
        		Button btnStop = (Button)findViewById(R.id.btn_stop);
            	btnStop.setVisibility( View.INVISIBLE );
            	Button btnStart = (Button)findViewById(R.id.btn_start);
            	btnStart.setVisibility( View.INVISIBLE );            	
            	Button btnPause = (Button)findViewById(R.id.btn_pause);
            	btnPause.setVisibility( View.INVISIBLE );    
            	
            	btnPause = (Button)findViewById(R.id.btn_pause);
            	btnPause.setVisibility( View.VISIBLE );                 		
            	
            	tempUIDataRestore();
        	}
        	break;
        	}
        	
        	// Only after the activity was stopped and only when the meter is stopped is the city
        	// lookup rerun. A running or paused trip keeps its city.
        	if ( m_bIsStoped == true  )
        	{
            	m_bIsStoped = false;

        		if ( m_serviceState != CalculateProcessor.STATE_STOP )
            		return;
            	
            	reConnectedGetMyCity();
        		getCitySetting();
        	}    		            	
        }
    }
    
    /**
     * Handed to the service as replyTo so it can send messages to IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    
    private ServiceConnection m_serviceConnection = new ServiceConnection()
    {
		// Runs on each bind from onStart. The first message, QUERY, carries mMessenger as
		// replyTo so the service can post state changes back to IncomingHandler. Until this
		// callback has run, m_messenger is null and sendToRemoteService drops every command.
		public void onServiceConnected(ComponentName component, 
				IBinder binder)
		{
			m_messenger = new Messenger(binder);
            Message msg = Message.obtain();
           	msg.replyTo = mMessenger;
           	msg.arg1 = CalculateService.QUERY;
           	
            try
            {
            	m_messenger.send(msg);
            }
            catch (RemoteException e)
            {
            	e.printStackTrace();
            }
           	
           	// A pending m_msgOpenLocation is relabelled as OPEN_LOCATION and forwarded once. The
           	// static is then cleared so later rebinds do not send it again.
           	if ( MainActivity.m_msgOpenLocation != null )
            {
            	MainActivity.m_msgOpenLocation.arg1 = CalculateService.OPEN_LOCATION;
                try
                {
                	m_messenger.send( MainActivity.m_msgOpenLocation );
                }
                catch (RemoteException e)
                {
                	e.printStackTrace();
                }           	
            	MainActivity.m_msgOpenLocation = null;
            }
				
		}

		public void onServiceDisconnected(ComponentName component)
		{
			// m_messenger is left as it was here. Only m_service is cleared.
			m_service = null;
			Log.i(TAG,"onServiceDisconnected");
		}
    };
    
    
    
    /**
     * The command code travels in arg1: START from the stop button, STOP to reset, PAUSE from the
     * start button, RESUME from the pause button, and CLOSE_LOCATION and STOP_SERVICE while
     * exiting. The text, the fares for START, travels in the data under "1". When no service is
     * bound yet, the command is dropped without any error.
     */
    private void sendToRemoteService(int cmd, String text)
    {
        // The command goes in arg1 and the text in the data bundle under key "1". text may be
        // null, as for PAUSE, RESUME and STOP.
        Message msg = Message.obtain();
        msg.arg1 = cmd;        
        msg.getData().putString("1", text);
        try 
        {
        	if ( m_messenger != null )
        		m_messenger.send(msg);
        } 
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Joins seven texts with commas in this order: total, city, unit price, distance, slow-speed
     * time, total time, clock. tempUIDataRestore reads them back by index 0 to 6, so the order
     * must match and no text may contain a comma.
     */
    private void tempUIDataSave()
    {
    	//总费用
    	TextView tv = (TextView)findViewById(R.id.tv_total_money);
    	String s = tv.getText().toString();
    	
		TextView tv1 = (TextView)findViewById(R.id.tv_city);
		String s1 = tv1.getText().toString();
		
		TextView tv2 = (TextView)findViewById(R.id.tv_price_unit_text);
		String s2 = tv2.getText().toString();
		
   		//行驶里程
    	TextView tv3 = (TextView)findViewById(R.id.tv_distance_text);
    	String s3 = tv3.getText().toString();
    	
    	//低速行驶时间  	
    	TextView tv4 = (TextView)findViewById(R.id.tv_low_speed_text);
    	String s4 = tv4.getText().toString();
    	
    	//行驶总时间
    	TextView tv5 = (TextView)findViewById(R.id.tv_total_time_text);;
    	String s5 = tv5.getText().toString();
    	
    	//当前时刻
    	TextView tv6 = (TextView)findViewById(R.id.tv_time);
    	String s6 = tv6.getText().toString();
    	
    	m_prefs.saveUIData(
    						s  +  "," +
    						s1 + ","  +
    						s2 + ","  +
    						s3 + ","  +
    						s4 + ","  +
    						s5 + ","  +
    						s6 
    						);
    }
    
    private void tempUIDataRestore()
    {
    	// With nothing saved the display is left as it is.
    	if ( m_prefs.getUIData() != null )
    	{
			String[] data = m_prefs.getUIData().split(",");
			
	    	//总费用
	    	TextView tv = (TextView)findViewById(R.id.tv_total_money);
	    	tv.setText( data[0] );
	    	
			TextView tv1 = (TextView)findViewById(R.id.tv_city);
			tv1.setText( data[1] );
			
			TextView tv2 = (TextView)findViewById(R.id.tv_price_unit_text);
			tv2.setText( data[2]  );
			
	   		//行驶里程
	    	TextView tv3 = (TextView)findViewById(R.id.tv_distance_text);
	    	tv3.setText( data[3]  );
	    	
	    	//低速行驶时间  	
	    	TextView tv4 = (TextView)findViewById(R.id.tv_low_speed_text);
	    	tv4.setText( data[4] );
	    	
	    	//行驶总时间
	    	TextView tv5 = (TextView)findViewById(R.id.tv_total_time_text);;
	    	tv5.setText( data[5] );
	    	
	    	//当前时刻
	    	TextView tv6 = (TextView)findViewById(R.id.tv_time);
	    	tv6.setText( data[6] );
    	}
    	
    	
    }

    /**
     * Fires once, at the tenth second, and only if no location has arrived by then. The loop ends
     * there.
     */
    private void startGetLocationOvertimeCheck()
    {
       	// Created on the main thread, so the progress bar is hidden on the UI thread even though
       	// the timer thread posts to it.
       	final Handler hdl = new Handler(){
       		public void handleMessage(Message msg)
       		{
      			ProgressBar barGetMyCity = (ProgressBar)findViewById( R.id.progressBarGetMyLocation );
      			barGetMyCity.setVisibility( View.INVISIBLE );
      			m_bIsGetLocationOvertime = true;
       		}
       	};
       	
       	// Counts ten one-second sleeps and checks m_lastKnownLocation only when count reaches 10.
       	new Thread( new Runnable(){
       		public void run(){
       			int count = 0;
       			while ( count < 10 )
       			{
       				try {
						Thread.sleep( 1000 );
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
       				count += 1;
       				if ( count == 10 && m_lastKnownLocation == null )
       				{
       					hdl.sendEmptyMessage( 0 );
       				}
       			}
       		}
       		
       	}).start();    	
    }
    
    public void onLocationChanged( double lng, double lat, float accu )
    {
    	ProgressBar barGetMyLocation = (ProgressBar)findViewById( R.id.progressBarGetMyLocation );
    	barGetMyLocation.setVisibility( View.INVISIBLE );
    	
    	// A fresh Location is built for the caches, while m_lastKnownLocation is updated in place
    	// below so every holder of it sees the new fix.
    	Location location = new Location( LocationManager.GPS_PROVIDER );
    	location.setLongitude( lng );
    	location.setLatitude( lat );
    	location.setAccuracy( accu );
    	
    	// Any fix clears the overtime flag, so the stop button stops treating the location as
    	// timed out.
    	m_bIsGetLocationOvertime = false;
    	if ( m_lastKnownLocation == null )
    	{
    		m_lastKnownLocation = new Location( LocationManager.GPS_PROVIDER ); 
    		m_lastKnownLocation.setLongitude( lng );
    		m_lastKnownLocation.setLatitude( lat );
    		m_lastKnownLocation.setAccuracy( accu );
    		m_prefs.saveLastKnownLocation( location );
    	}
    	else
    	{
    		m_lastKnownLocation.setLongitude( lng );
    		m_lastKnownLocation.setLatitude( lat );
    		m_lastKnownLocation.setAccuracy( accu );
    		m_prefs.saveLastKnownLocation( location );
    	}
    	
    	// The newest fix also becomes the fast position used by getCitySetting and
    	// onNetworkConnected.
    	m_fastPositionLocation = location;
		m_prefs.saveFastPositionLocation( location );
        
		// Each fix is passed to the current city task, if getCitySetting has created one.
		if ( m_getMyCityTask != null )
			m_getMyCityTask.runGetMyCityTask( m_lastKnownLocation );
    }
    
    private void disableAllProgressBar()
    {
        // Each bar is looked up and null-checked on its own, so an id missing from the layout is
        // skipped. It runs before the exit bar is shown.
        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBarExit); 
        if (bar != null)
        {
        	bar.setVisibility( ProgressBar.INVISIBLE);
        }
        bar = (ProgressBar) findViewById(R.id.progressBarGetCitySetting); 
        if (bar != null)
        {
        	bar.setVisibility( ProgressBar.INVISIBLE);
        }
        bar = (ProgressBar) findViewById(R.id.progressBarGetMyCity); 
        if (bar != null)
        {
        	bar.setVisibility( ProgressBar.INVISIBLE);
        }  
        bar = (ProgressBar) findViewById(R.id.progressBarGetMyLocation); 
        if (bar != null)
        {
        	bar.setVisibility( ProgressBar.INVISIBLE);
        } 
        bar = (ProgressBar) findViewById(R.id.progressBarGetUserId); 
        if (bar != null)
        {
        	bar.setVisibility( ProgressBar.INVISIBLE);
        } 
        bar = (ProgressBar) findViewById(R.id.progressBarGetUserSetting); 
        if (bar != null)
        {
        	bar.setVisibility( ProgressBar.INVISIBLE);
        } 
        bar = (ProgressBar) findViewById(R.id.progressBarSetUserSetting); 
        if (bar != null)
        {
        	bar.setVisibility( ProgressBar.INVISIBLE);
        }         
    	
    }

    
    public void onNetworkConnected()
    {
    	// Runs the task prepared by reConnectedGetMyCity with the cached fast position. If the
    	// network was up when that method ran, no task exists and nothing happens.
    	if ( m_connectedGetMyCityTask != null )
			m_connectedGetMyCityTask.runGetMyCityTask( m_fastPositionLocation );
    }    

    
}
