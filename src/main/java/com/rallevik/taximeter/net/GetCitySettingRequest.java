/*
 * Requests a city's default setting by name: execute sends the name as the cityname parameter
 * through the inherited sendRequest. Once that returns, it passes the inherited success flag and
 * text message to the callback, unless the request was canceled.
 */
package com.rallevik.taximeter.net;

import java.util.HashMap;

/**
 * 根据城市名称获取默认配置
 *
 */
public class GetCitySettingRequest extends HttpRequest {
	public GetCitySettingRequestInterface m_callback;
	String m_szCityName;
	public GetCitySettingRequest(GetCitySettingRequestInterface callback,String cityname){
		m_callback = callback;
		m_szCityName = cityname;
		m_szUrl = "/City/getcityinfo";
	}
	
	@Override
	public void execute(){
		HashMap<String,String> requestparam = new HashMap<String,String>();
		requestparam.put("cityname", m_szCityName);
		super.sendRequest(requestparam);	
		if (!this.m_bIsCanceled && m_callback != null){
			String setting = this.m_szTextMessage;
			m_callback.onGetCityDefaultSettingRequestResult(this.m_bIsSuccess,setting);
		}
	}
}
