/*
 * Runs a callback-driven, three-step setup after a location fix and reports the outcome through
 * onGetMyCityInitData. runGetMyCityTask hands the fix and a Handler to the callback. A message to
 * that Handler calls onGetMyCitySettingResult with a second Handler, and a message to that one
 * marks the task finished.
 */
package com.rallevik.taximeter.mode;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

public class GetMyCityTask {

	public static final int STATE_RUN = 0x01;
	public static final int STATE_STOP = 0x00;
	public static final int STATE_FINISH = 0x02;

	int m_nState;
	public boolean m_bIsCanceled = false;
	GetMyCityTaskCallback m_callback;

	public GetMyCityTask(GetMyCityTaskCallback callback) {
		m_callback = callback;
		m_nState = STATE_STOP;
		// Handlers bind to the creating thread's Looper, so the task must be built and run on a
		// thread that has one.
		final Handler hdlOvertime = new Handler() {
			public void handleMessage(Message msg) {
				if (m_callback != null)
					m_callback.onGetMyCityInitData(GetMyCityTaskCallback.RESULT_OVERTIME);
			}
		};
		// 10 秒后仍未完成则报告超时
		new Thread(new Runnable() {
			@Override
			public void run() {
				int nTime = 0;
				while (nTime < 10) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					nTime++;
					// Ten seconds after construction, the timer reports RESULT_OVERTIME unless the
					// task reached STATE_FINISH.
					if (nTime == 10 && m_nState != STATE_FINISH) {
						hdlOvertime.sendEmptyMessage(0);
					}
				}
			}
		}).start();
	}

	/**
	 * 取消初始化数据操作
	 */
	public void cancel() {
		m_bIsCanceled = true;
	}

	/**
	 * 运行初始化数据的相关操作
	 * 
	 * @param location
	 *            定位结果
	 */
	public void runGetMyCityTask(Location location) {
		// Runs at most once per instance, and cancel does not reset the state.
		if (m_nState == STATE_RUN || m_nState == STATE_FINISH)
			return;
		m_nState = STATE_RUN;
		final Handler hdlInitData = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				m_nState = STATE_FINISH;
				if (m_callback != null) {
					if (m_bIsCanceled)
						m_callback.onGetMyCityInitData(GetMyCityTaskCallback.RESULT_CANCEL);
					else
						m_callback.onGetMyCityInitData(GetMyCityTaskCallback.RESULT_SUCCESS);
				}
			}
		};
		if (m_callback == null)
			return;
		Handler hdl = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A cancel seen here reports RESULT_CANCEL but leaves m_nState at STATE_RUN, so
				// the ten-second check still treats the task as unfinished.
				if (m_bIsCanceled) {
					m_callback.onGetMyCityInitData(GetMyCityTaskCallback.RESULT_CANCEL);
					return;
				}
				m_callback.onGetMyCitySettingResult(msg, hdlInitData);
			}
		};
		m_callback.onGetMyCityLocationResult(location, hdl);
	}
}
