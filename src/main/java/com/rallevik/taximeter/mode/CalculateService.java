/*
 * Runs the taxi meter in the background. GPS fixes arrive through a DeviceLocation callback and
 * are copied into pooled Location objects. A worker thread started in onCreate drains the pool
 * every 50 ms and broadcasts each position. While the processor is running or resumed, it also
 * passes each fix to CalculateProcessor, whose fare results come back through a callback and are
 * broadcast too. Clients bind to get a Messenger and drive the service with Message.arg1 command
 * codes, and the worker restarts GPS through a main-thread Handler after 30 seconds without a fix
 * outside the stopped state.
 */
package com.rallevik.taximeter.mode;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.rallevik.taximeter.FileLog;
import com.rallevik.taximeter.GetLocationReceiver;
import com.rallevik.taximeter.data.Preferences;
import com.rallevik.taximeter.data.UserSettingData;
import com.rallevik.taximeter.net.SendLogRequest;
import com.rallevik.taximeter.net.SendLogRequestInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalculateService extends Service implements Runnable {

	static final String TAG = "service";

	/**
	 * Command codes carried in Message.arg1, numbered 0 to 7 in this order; IncomingHandler
	 * switches on them, so clients must send the same values.
	 */
	public static final int START = 0;
	public static final int STOP = START + 1;
	public static final int PAUSE = STOP + 1;
	public static final int RESUME = PAUSE + 1;
	public static final int QUERY = RESUME + 1;
	public static final int OPEN_LOCATION = QUERY + 1;
	public static final int CLOSE_LOCATION = OPEN_LOCATION + 1;
	public static final int STOP_SERVICE = CLOSE_LOCATION + 1;

	/**
	 * Threshold version for isOsVersionLower, packed there as major*1000000 + minor*1000 +
	 * revision, so 2.2.0 becomes 2002000.
	 */
	public static int VER_MAJOR = 2;
	public static int VER_MINOR = 2;
	public static int VER_REVISION = 0;

	public static final int ACCURACY_AVERAGE_COUNT = 5;
	public static final int GPS_OVER_TIME_SECONDS = 30;

	public static final int CALCULATE_ACCURAY_METERS_HIGH = 25;
	public static final int CALCULATE_ACCURAY_METERS_LOW = 25;
	/**
	 * Accuracy limit given to the processor at creation; resetAccuracy raises it, and being static
	 * the new value lasts for the rest of the process.
	 */
	public static int CALCULATE_ACCURAY_METERS = 25;
	public static final int CALCULATE_ACCURAY_KILOMETERS = 1000000;

	int CALCULATE_INTERVAL_SECONDS = 1;

	/**
	 * Returned by onBind, so bound clients reach IncomingHandler through messages rather than
	 * through MyBinder.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	MyBinder m_binder = new MyBinder();

	UserSettingData m_userSettingData;
	CalculateProcessor m_calculateProcessor;

	DeviceLocation m_deviceLocation;
	Preferences m_prefs;
	/**
	 * Checked by the worker at the top of each pass; clearing it ends run() at the next check.
	 */
	boolean m_isRun;

	double m_dblAccuracyTotal;
	LocationPool m_locationPool;

	Handler m_resetGPSHandler;

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		m_isRun = true;
		m_dblAccuracyTotal = 0;
		m_locationPool = new LocationPool();

		m_prefs = new Preferences(this);

		// The same one-second interval goes to the location source here and to the processor
		// below; the static is set before DeviceLocation is constructed.
		DeviceLocation.GPS_UPDATE_INTERVAL = CALCULATE_INTERVAL_SECONDS;

		String fullPathName = "" + getApplicationContext().getFilesDir();
		Log.d(TAG, "fullPathName=" + fullPathName);

		this.setForeground(true);

		m_deviceLocation = new DeviceLocation(this, new DeviceLocationCallback() {
			@Override
			public void onLocationChanged(Location location) {
				try {
					FileLog.write("onLocationChanged");

					// With no free pooled object the fix is dropped; otherwise its fields are
					// copied in, and the worker returns the object with addFree after use.
					Location loc = m_locationPool.getFree();

					if (loc != null) {
						loc.set(location);
						m_locationPool.addOneLocation(loc);
					}
				} catch (Exception ex) {

				}
			}

			@Override
			public void onGpsStatusChanged(int status) {
				// Key "1" marks the bundle as TYPE_STATUS and key "2" carries the status value
				// DeviceLocation reported.
				Intent intent = new Intent("com.rallevik.taximenter.location.result");
				Bundle bundle = new Bundle();
				bundle.putInt("1", GetLocationReceiver.TYPE_STATUS);
				bundle.putInt("2", status);
				intent.putExtras(bundle);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}
		});

		m_calculateProcessor = new CalculateProcessor();
		m_calculateProcessor.initService(this, CALCULATE_ACCURAY_METERS, CALCULATE_INTERVAL_SECONDS,
				new CalculateProcessorCallback() {

					@Override
					public void onCalculateResult(double dTotalPriceInRMB, double dUnitPriceInMeter,
							double dJourneyInMeter, double dWaitTime, double dExpendTime, int bIsNight,
							int bIsSingleJourneyInMeter, int bIsSlowSpeed) {
						try {
							// Keys "1" to "8" follow the callback's parameter order; receivers
							// must read doubles for the first five and ints for the three flags.
							Intent intent = new Intent("com.rallevik.taximenter.calculate.result");
							Bundle bundle = new Bundle();
							bundle.putDouble("1", dTotalPriceInRMB);
							bundle.putDouble("2", dUnitPriceInMeter);
							bundle.putDouble("3", dJourneyInMeter);
							bundle.putDouble("4", dWaitTime);
							bundle.putDouble("5", dExpendTime);
							bundle.putInt("6", bIsNight);
							bundle.putInt("7", bIsSingleJourneyInMeter);
							bundle.putInt("8", bIsSlowSpeed);
							intent.putExtras(bundle);
							intent.setPackage(getPackageName());
							sendBroadcast(intent);
						} catch (Exception ex) {

						}
					}
				});

		// Built without a Looper argument, this Handler belongs to the thread running onCreate, so
		// the GPS restart the worker posts runs there, not on the worker thread.
		m_resetGPSHandler = new Handler() {
			public void handleMessage(Message msg) {
				m_deviceLocation.closeLocationRequest();
				m_deviceLocation.openGPSLocationRequest();
			};
		};

		// Started last so the pool, processor and reset handler the loop uses are all set before
		// it runs.
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// not read.
		return Service.START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// As STOP_SERVICE and CLOSE_LOCATION do: the worker ends and GPS and the wake lock go.
		m_isRun = false;
		m_deviceLocation.closeLocationRequest();
		wakeUnlock();
		Log.i(TAG, "Service Stop");
	}

	public void start(UserSettingData userSettingData, String calculateTime) {
		if (m_calculateProcessor != null) {
			m_calculateProcessor.start(userSettingData, calculateTime);
		}
	}

	public int getState() {
		return m_calculateProcessor.getState();
	}

	public void stop() {
		if (m_calculateProcessor != null) {
			m_calculateProcessor.stop();
		}
	}

	public void pause() {
		if (m_calculateProcessor != null) {
			m_calculateProcessor.pause();
		}
	}

	public void resume() {
		if (m_calculateProcessor != null) {
			m_calculateProcessor.resume();
		}
	}

	public void resetAccuracy() {
		// Later onCreate calls in this process also pass this raised value on; the current
		// processor gets it through m_dblAccuracy below.
		CALCULATE_ACCURAY_METERS = CALCULATE_ACCURAY_KILOMETERS;
		FileLog.write("reset accuray = " + CALCULATE_ACCURAY_METERS);

		try {
			Intent intent = new Intent("com.rallevik.taximenter.location.result");
			Bundle bundle = new Bundle();
			// This uses the same action and keys as onGpsStatusChanged, so receivers see the new
			// limit as a TYPE_STATUS value.
			bundle.putInt("1", GetLocationReceiver.TYPE_STATUS);
			bundle.putInt("2", CALCULATE_ACCURAY_METERS);
			intent.putExtras(bundle);
			intent.setPackage(getPackageName());
			sendBroadcast(intent);

			if (m_calculateProcessor != null) {
				m_calculateProcessor.m_dblAccuracy = CALCULATE_ACCURAY_METERS;
			}
		} catch (Exception ex) {

		}
	}

	public void sendLogExit() {
		// The exit log goes out only when a user id is stored; its callback just records
		// completion in the file log.
		if (m_prefs.getUserId() != null) {
			SendLogRequest request = new SendLogRequest(m_prefs.getUserId(), "android finish");
			request.m_callback = new SendLogRequestInterface() {
				@Override
				public void onSendLogFinished() {
					FileLog.write("send log exit");
				}
			};
			request.start();
		}
	}


	PowerManager.WakeLock m_wakeLock;

	private void wakeLock() {
		// The lock is taken only when isOsVersionLower holds, and wakeUnlock tests the same
		// condition so both sides agree.
		if (isOsVersionLower()) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			m_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			m_wakeLock.acquire();
		}
	}

	private void wakeUnlock() {
		if (isOsVersionLower()) {
			if (m_wakeLock != null) {
				m_wakeLock.release();
			}
		}
	}

	public static boolean isOsVersionLower() {
		try {
			boolean bLower = false;
			String[] verlist = Build.VERSION.RELEASE.split("\\.");

			// For example, release "2.1.0" gives 2001000, at or below 2002000, so true; "2.3.3"
			// gives 2003003, so false.
			long lVerPreSet = VER_MAJOR * 1000 * 1000 + VER_MINOR * 1000 + VER_REVISION;

			// A release with fewer than three parts, such as "4.4", throws on verlist[2], and a
			// non-numeric part throws in parseInt; both reach the catch and return false.
			long lVerDevice = Integer.parseInt(verlist[0]) * 1000 * 1000 + Integer.parseInt(verlist[1]) * 1000
					+ Integer.parseInt(verlist[2]);

			if (lVerDevice <= lVerPreSet) {
				bLower = true;
			}

			return bLower;
		} catch (Exception ex) {
		}

		return false;
	}

	@Override
	public void run() {
		long lastActiveTime = System.currentTimeMillis();
		
		int count=0;

		while (true) {
			if (!m_isRun) {
				break;
			}
			Location location = m_locationPool.getOneLocatoin();

			if (location != null) {
				count++;

				try {
					m_dblAccuracyTotal += location.getAccuracy();
					// Every fix counts as GPS activity and restarts the silence timer, whether or
					// not the processor uses it.
					lastActiveTime = System.currentTimeMillis();
					
					FileLog.write("send broad cast");

					Intent intent = new Intent("com.rallevik.taximenter.location.result");
					Bundle bundle = new Bundle();
					// Key "1" tells receivers of this action what the bundle holds: TYPE_LOCATION
					// means a position follows in "2" to "4", TYPE_STATUS means an int in "2".
					bundle.putInt("1", GetLocationReceiver.TYPE_LOCATION);
					bundle.putDouble("2", location.getLongitude());
					bundle.putDouble("3", location.getLatitude());
					bundle.putFloat("4", location.getAccuracy());
					intent.putExtras(bundle);
					intent.setPackage(getPackageName());
					sendBroadcast(intent);

					// only states RUN and RESUME feed locations into the calculation
					if (m_calculateProcessor.getState() == CalculateProcessor.STATE_RUN
							|| m_calculateProcessor.getState() == CalculateProcessor.STATE_RESUME) {
						m_calculateProcessor.process(location);
					}
				} catch (Exception ex) {
				}
				
				// Returned to the pool even if the broadcast or processing threw, since the try
				// above swallows the exception.
				m_locationPool.addFree(location);

			}
			
			// restart GPS when no location arrived for too long while not stopped
			if(getState() != CalculateProcessor.STATE_STOP)
			{
				// Example: last fix at 0 s; the first pass past 30000 ms, around 30.05 s, posts
				// one reset and restarts the timer, so a silent GPS is reset about every 30 s.
				if(System.currentTimeMillis() - lastActiveTime > (GPS_OVER_TIME_SECONDS * 1000l))
				{
					FileLog.write("reset GPS");
					
					m_resetGPSHandler.sendEmptyMessage(0);
					lastActiveTime = System.currentTimeMillis();
				}
			}
			
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Log.i(TAG, "Service Run Stop");
	}

	public class MyBinder extends Binder {
		public CalculateService getService() {
			return CalculateService.this;
		}
	}

	public class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.d("com.xianxian.service", msg.arg1 + "");
			switch (msg.arg1) {
			case START:
				// The fare start time is the local hour and minute when START is handled, such as
				// "21:05".
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				Date date = new Date();
				String calculateTime = df.format(date);

				m_userSettingData = new UserSettingData();
				m_userSettingData.load(getApplicationContext());
				// The fares the meter screen sent override the stored ones.
				m_userSettingData.fromRequestString(msg.getData().getString("1"));

				start(m_userSettingData, calculateTime);
				// The persisted service state mirrors the processor's after each of these commands.
				m_prefs.setServiceState(CalculateProcessor.STATE_RUN);
				break;
			case STOP:
				stop();
				m_prefs.setServiceState(CalculateProcessor.STATE_STOP);
				break;
			case PAUSE:
				pause();
				m_prefs.setServiceState(CalculateProcessor.STATE_PAUSE);
				break;
			case RESUME:
				resume();
				m_prefs.setServiceState(CalculateProcessor.STATE_RESUME);
				break;
			case QUERY:
				// QUERY needs the client to set msg.replyTo; the reply carries the processor state
				// in arg1.
				Message msgBack = Message.obtain();
				msgBack.arg1 = getState();
				try {
					msg.replyTo.send(msgBack);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case OPEN_LOCATION:
				// OPEN_LOCATION and CLOSE_LOCATION pair up: one takes the wake lock and opens GPS,
				// the other releases both and sends the exit log.
				wakeLock();
				m_deviceLocation.openGPSLocationRequest();
				break;
			case CLOSE_LOCATION:
				wakeUnlock();
				m_deviceLocation.closeLocationRequest();
				sendLogExit();
				break;
			case STOP_SERVICE:
				// Clearing m_isRun ends the worker loop; System.exit then ends the whole process
				// right after stopSelf.
				m_isRun = false;
				stopSelf();
				System.exit(0);
				break;
			default:
				break;
			}
		}
	}

}
