/*
 * Uploads a log message for a user as userid and logcontent parameters, then calls the optional
 * callback.
 */
package com.rallevik.taximeter.net;

import java.util.HashMap;

public class SendLogRequest extends HttpRequest {
	public SendLogRequestInterface m_callback;
	String m_szUserId;
	String m_szMessage;
	public SendLogRequest(String userid,String message){
		m_szUserId = userid;	
		m_szMessage = message;
		m_szUrl = "/User/setuseroplog";
	}
	
	@Override
	public void execute(){
		HashMap<String,String> requestparam = new HashMap<String,String>();
		requestparam.put("userid", m_szUserId);
		requestparam.put("logcontent",m_szMessage);
		super.sendRequest(requestparam);
		// The constructor does not set the callback, so it must be assigned to the public field;
		// the cancel flag is not checked here.
		if (this.m_callback != null){
			m_callback.onSendLogFinished();
		}
	}
}
