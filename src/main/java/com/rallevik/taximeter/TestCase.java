/*
 * Runs the app's location, storage and network components through fixed call sequences, each
 * method independent and sharing no state. Storage checks save data and then reload it. Network
 * checks post fixed city values and log or print what comes back.
 */
package com.rallevik.taximeter;

import android.content.Context;
import android.util.Log;

import com.rallevik.taximeter.data.CityListData;
import com.rallevik.taximeter.data.UserSettingData;
import com.rallevik.taximeter.mode.DeviceLocation;
import com.rallevik.taximeter.net.GetCitySettingRequest;
import com.rallevik.taximeter.net.GetMyLocationCityRequest;
import com.rallevik.taximeter.net.GetUserSettingRequest;
import com.rallevik.taximeter.net.HttpRequest;
import com.rallevik.taximeter.net.SendLogRequest;
import com.rallevik.taximeter.net.SetUserSettingRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class TestCase {
	public void TestGPS(Context ctx){
		DeviceLocation dloc = new DeviceLocation(ctx, null);
		dloc.isGPSEnable();
		dloc.isNetworkEnable();
		dloc.getAutoLocation(100);
		dloc.getGPSLocation(100);
		dloc.getNetworkLocation();
		
	}
	
	/**
	 * A load before the save, then a second load, lets the single code/name entry just written be
	 * read back.
	 */
	public void TestCityList(Context ctx){
		CityListData cl = new CityListData();
		cl.init(ctx);
		cl.load(ctx);
		
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("code", "1");
		map.put("name", "harbin");
		list.add(map);
		cl.save(ctx, list);
		cl.load(ctx);
		
		// The same save-then-reload cycle for user settings, with minimum_price in m_Start set to
		// "15" before saving.
		UserSettingData us = new UserSettingData();
		us.init(ctx);
		us.load(ctx);
		us.m_Start.put("minimum_price", "15");
		us.save(ctx);
		us.load(ctx);
	}
	
	public void TestPostGetUser(){
	    HashMap<String,String> map = new HashMap<String,String>();
		map.put("cityName", "上海");
		 
	    try {
		       // The response bytes are decoded with the platform default charset; any failure in
		       // posting or reading is printed, not thrown.
		       byte[] recvbytes = HttpRequest.readStream(HttpRequest.getInputStreamByPost("http://service.example:8056/api/User/getuser", map, "utf-8"));
		       String result = new String(recvbytes);
		       Log.d("", result);
		    }catch (Exception e) {
		       e.printStackTrace();
	    }
	}
    
	public void TestPostGetCity(){
		HashMap<String,String> map = new HashMap<String,String>();
			// This post uses the all-lowercase key cityname, unlike the cityName key in
			// TestPostGetUser.
			map.put("cityname", "上海");

		try {
		       byte[] recvbytes = HttpRequest.readStream(HttpRequest.getInputStreamByPost("http://service.example:8056/api/City/getcityinfo", map, "utf-8"));
		       String result = new String(recvbytes);
		       Log.d("", result);
		    }catch (Exception e) {
		       e.printStackTrace();
	    }
	}
	
	public void TestSetSetting(Context ctx){
		UserSettingData uData = new UserSettingData();
		// Settings are loaded first so that toRequestString sends the values stored on the device.
		uData.load(ctx);
		
		SetUserSettingRequest req = new SetUserSettingRequest(null, "34", "上海", uData.toRequestString());
		 req.start();
	}
	
	public void TestGetSetting(Context ctx){
		// Each request from here on passes null as its first constructor argument where it takes
		// one, then is launched with start().
		GetUserSettingRequest req = new GetUserSettingRequest(null, "34", "上海");
		 req.start();
	}

	
	
	public void TestGetCitySetting(Context ctx){
		GetCitySettingRequest req = new GetCitySettingRequest(null, "上海");
		 req.start();
	}
	
	public void TestGetMyCity(double longitude, double latitude){
		GetMyLocationCityRequest req = new GetMyLocationCityRequest(null, longitude, latitude);
        req.start();
	}
	
	public void TestSendLog(String msg){
		SendLogRequest req = new SendLogRequest("34",msg);
        req.start();
	}
}
