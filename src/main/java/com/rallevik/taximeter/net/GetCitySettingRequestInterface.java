/*
 * Callback receiving the city-setting request's success flag and the setting text.
 */
package com.rallevik.taximeter.net;

public interface GetCitySettingRequestInterface {
	void onGetCityDefaultSettingRequestResult(boolean isSuccess,String citySetting);
}
