/*
 * Downloads a user's setting for a city: execute sends userid and cityname and logs the returned
 * text at debug level. Unless the request was canceled, it then passes that text with the success
 * flag to the callback.
 */
package com.rallevik.taximeter.net;

import android.util.Log;

import java.util.HashMap;

public class GetUserSettingRequest extends HttpRequest {
	public GetUserSettingRequestInterface m_callback;
	String m_szUserId;
	String m_szCityName;
	String m_szUserSetting;
	
	public GetUserSettingRequest(GetUserSettingRequestInterface callback,String userid,String cityname){
		m_callback = callback;
		m_szUserId = userid;
		m_szCityName = cityname;
		m_szUrl = "/User/getusersetting";
	}
	
	@Override
	public void execute(){
		HashMap<String,String> requestparam = new HashMap<String,String>();
		requestparam.put("userid", m_szUserId);
		requestparam.put("cityname", m_szCityName);
		super.sendRequest(requestparam);
		if (!this.m_bIsCanceled && m_callback != null){
			//caller notification
			String recvsetting = this.m_szTextMessage;
			// Logs the raw setting under tag UserSetting before the callback runs, so the text is
			// recorded even if the callback throws.
			Log.d("UserSetting","exec: " + recvsetting);
			m_callback.onGetUserSettingRequestResult(this.m_bIsSuccess,recvsetting);
		}
	}
}
