package com.rallevik.taximeter.mode;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

public interface GetMyCityTaskCallback {

	/**
	 * The timer runs independently, so RESULT_OVERTIME can arrive in addition to RESULT_SUCCESS or
	 * RESULT_CANCEL, not instead of them.
	 */
	public static int RESULT_SUCCESS = 0x00;
	public static int RESULT_OVERTIME = 0x01;
	public static int RESULT_CANCEL = 0x02;

	/**
	 * 定位结果回调
	 * 
	 * @param location
	 *            定位的结果
	 * @param hdl
	 *            收到消息后转交给 onGetMyCitySettingResult 处理
	 */
	void onGetMyCityLocationResult(Location location, Handler hdl);

	/**
	 * 获取城市配置信息
	 * 
	 * @param msg
	 *            收到的消息
	 * @param hdl
	 *            获取成功后的回调操作
	 */
	void onGetMyCitySettingResult(final Message msg, final Handler hdl);

	/**
	 * 初始化数据
	 * 
	 * @param nResult
	 *            操作结果: RESULT_SUCCESS, RESULT_OVERTIME 或 RESULT_CANCEL
	 */
	public void onGetMyCityInitData(int nResult);
}
