/*
 * Asks the server which city contains a coordinate: the coordinates are stored as strings and sent
 * as the long and lat parameters. Unless the request was canceled, the returned text goes to the
 * callback as the city name, together with the success flag.
 */
package com.rallevik.taximeter.net;

import java.util.HashMap;

public class GetMyLocationCityRequest extends HttpRequest {
	public GetMyLocationCityRequestInterface m_callback;
	String m_szLatitude;
	String m_szLongtitude;
	/**
	 * Longitude comes before latitude here; each double becomes Double.toString text, e.g. 126.63
	 * gives "126.63".
	 */
	public GetMyLocationCityRequest(GetMyLocationCityRequestInterface callback,double longitude,double latitude){
		m_callback = callback;
		m_szLongtitude = "" + longitude;
		m_szLatitude = "" + latitude;
		m_szUrl = "/City/getlocationcity";
	}
	
	@Override
	public void execute(){
		HashMap<String,String> requestparam = new HashMap<String,String>();
		requestparam.put("long", m_szLongtitude);
		requestparam.put("lat", m_szLatitude);
		super.sendRequest(requestparam);
		if (!this.m_bIsCanceled && m_callback != null){
			String city = this.m_szTextMessage;
			//caller notification
			m_callback.onGetMyLocationCityRequestResult(this.m_bIsSuccess,city);
		}
	}
	
	
}
