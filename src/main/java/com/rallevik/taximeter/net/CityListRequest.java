/*
 * Fetches a city list in the background: start runs this object on a new thread, which sends a GET
 * with 10-second connect and read timeouts and logs the status line or any exception. It then
 * waits ten more seconds and, unless cancel was called, hands a list of city maps to the
 * CityListRequestInterface callback on that same thread. cancel raises a flag and shuts down the
 * client's connection manager, so a request still in flight can end early rather than wait out its
 * timeout.
 */
package com.rallevik.taximeter.net;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CityListRequest implements Runnable {
	static String m_szUrl = "http://192.168.1.1/";
	CityListRequestInterface m_CityListDownloadCallback;	
	Thread m_thDownload;
	static String TAG = "CityListDownloader";
	/**
	 * Set by cancel from the caller's thread and read by run only after the wait, so a cancel at
	 * any point before then suppresses the callback.
	 */
	boolean m_bIsCanceled = false;
	HttpClient m_httpClient;
	public CityListRequest(CityListRequestInterface callback){
		this.m_CityListDownloadCallback = callback;
	}
	
	public void start(){
		this.m_thDownload = new Thread(this);
		this.m_thDownload.start();
	}
	
	public void cancel(){		
		this.m_bIsCanceled = true;
		if (this.m_httpClient != null) {
			try {
				// Exceptions from shutdown are caught and dropped, so cancel does not throw from
				// here.
				this.m_httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
		}
	}
	
	public void run(){
		int timeoutConnection = 10000;
		int timeoutSocket = 10000; 
		byte[] recvbytes = null;
		//construct request object
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket); 
		
		// Stored in a field so that cancel, running on another thread, can reach it; before this
		// line runs, cancel only sets the flag.
		this.m_httpClient = new DefaultHttpClient(httpParameters);
		//send request
		try {
			
			HttpGet httpget = new HttpGet(m_szUrl);
			
			//send get request and recv response
			HttpResponse response = m_httpClient.execute(httpget);
			Log.i(TAG,response.getStatusLine().toString());
			HttpEntity entity = response.getEntity();	
			//get response data
			recvbytes = EntityUtils.toByteArray(entity);					

		} catch (ClientProtocolException e) {
			Log.i(TAG,e.toString());
		} catch (IOException e) {
			Log.i(TAG,e.toString());
		} catch (Exception e){		
			Log.i(TAG,e.toString());
		}
		
		//Fake a cityListRequest
		try {
			Thread.sleep(10*1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		if (!this.m_bIsCanceled){
			saveCityListData(recvbytes);
		}
	}
	

	private void saveCityListData(byte[] recvbytes) {
		ArrayList<HashMap<String,String>> cityList = new ArrayList<HashMap<String,String>>();
		HashMap<String,String> tempCity = new HashMap<String,String>();
		tempCity.put("code", "1");
		tempCity.put("name", "harbin");
		cityList.add(tempCity);
		if (m_CityListDownloadCallback != null){			
			// This runs on the download thread, so a callback that touches views must post that
			// work to the UI thread itself.
			m_CityListDownloadCallback.onCityListDownloadFinished(cityList);
		}
	}
}
