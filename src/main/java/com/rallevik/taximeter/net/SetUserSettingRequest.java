/*
 * Uploads a user's setting for a city: execute sends userid, cityname and setting through
 * sendRequest. Unless the request was canceled, it then notifies the callback, which receives
 * neither the success flag nor any response text.
 */
package com.rallevik.taximeter.net;

import java.util.HashMap;

public class SetUserSettingRequest extends HttpRequest {
	public SetUserSettingRequestInterface m_callback;
	String m_szUserId;
	String m_szCityName;
	String m_szUserSetting;
	
	public SetUserSettingRequest(SetUserSettingRequestInterface callback,String userid,String cityname,String setting){
		m_callback = callback;
		m_szUserId = userid;
		m_szCityName = cityname;
		m_szUserSetting = setting;
		m_szUrl = "/User/setusersetting";
	}
	
	@Override
	public void execute(){
		HashMap<String,String> requestparam = new HashMap<String,String>();
		requestparam.put("userid", m_szUserId);
		requestparam.put("cityname", m_szCityName);
		requestparam.put("setting", m_szUserSetting);
		super.sendRequest(requestparam);
		
		// Only completion is reported, so callers cannot tell success from failure through this
		// callback.
		if (!this.m_bIsCanceled && m_callback != null){
			//caller notification
			m_callback.onSetUserSettingRequestResult();
		}
	}
}
