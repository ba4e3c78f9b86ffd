/*
 * Callback receiving the request's success flag and the resolved city name text.
 */
package com.rallevik.taximeter.net;

public interface GetMyLocationCityRequestInterface {
	void onGetMyLocationCityRequestResult(boolean isSuccess,String cityName);
}
