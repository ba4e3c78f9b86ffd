/*
 * Fetches a user id: execute sends a one-entry parameter map through sendRequest. Unless the
 * request was canceled, it then reports the success flag and the returned text, as the id, to the
 * callback.
 */
package com.rallevik.taximeter.net;

import java.util.HashMap;

public class GetUserIdRequest extends HttpRequest {
	public GetUserIdRequestInterface m_callback;
	public GetUserIdRequest(GetUserIdRequestInterface callback){
		m_callback = callback;
		m_szUrl = "/User/getuser";
	}
	
	@Override
	public void execute(){
		HashMap<String,String> requestparam = new HashMap<String,String>();
		requestparam.put("", "");
		super.sendRequest(requestparam);
		if (!this.m_bIsCanceled && m_callback != null){
			String userId = this.m_szTextMessage;
			//caller notification
			m_callback.onGetUserIdResult(this.m_bIsSuccess,userId);
		}
	}
}
