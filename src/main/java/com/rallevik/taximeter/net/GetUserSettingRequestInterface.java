/*
 * Callback receiving the success flag and setting text for a user's city.
 */
package com.rallevik.taximeter.net;

/**
 * 根据用户id和城市名称下载用户配置
 *
 */
public interface GetUserSettingRequestInterface {
	void onGetUserSettingRequestResult(boolean isSuccess,String setting);
}
