/*
 * Stores app settings in one private SharedPreferences file: a user id, a UI data string, a
 * service state number, a long-press dialog flag and two saved locations. Each setter opens an
 * editor, writes one group of keys and calls commit, which writes to disk before returning. Each
 * location is kept as three strings, under separate key sets for the last known and the fast
 * position, and the getters rebuild a Location from them.
 */
package com.rallevik.taximeter.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

public class Preferences {
	public static final String FIELD_USER_ID = "userId";
	public static final String FIELD_LONG_PRESSED = "longpressed";
    public static final String FIELD_UI_DATA = "uiData";
    public static final String FIELD_SERVICE_STATE = "serviceState";
    public static final String FIELD_LOCATION_LONG = "longtitude";
    public static final String FIELD_LOCATION_LAT =  "latitude";
    public static final String FIELD_LOCATION_ACCURACY = "accuracy";
    public static final String FIELD_LOCATION_LONG_FAST = "longtitudeFAST";
    public static final String FIELD_LOCATION_LAT_FAST =  "latitudeFAST";
    public static final String FIELD_LOCATION_ACCURACY_FAST = "accuracyFAST";
    public static final String FIELD_CITY_NAME = "cityName";
	/**
	 * Opened once in the constructor; every getter and setter reads or writes through it.
	 */
	SharedPreferences m_prefs;

	public  Preferences(Context	ctx) {
		m_prefs = ctx.getSharedPreferences("com.rallevik.taximeter", Context.MODE_PRIVATE); 
	}

	public void setUserId(String userId) {
		SharedPreferences.Editor ed = m_prefs.edit();
		ed.putString(FIELD_USER_ID, userId);
		ed.commit();
	}

	public String getUserId(){
		// Null until setUserId has stored a value.
		return m_prefs.getString(FIELD_USER_ID, null);
	}
	
	public void saveUIData(String data) {
		SharedPreferences.Editor ed = m_prefs.edit();
		ed.putString(FIELD_UI_DATA, data);
		ed.commit();
	}
	
	public String getUIData(){
		return m_prefs.getString(FIELD_UI_DATA, null);
	}
	
	public void saveLastKnownLocation(Location location) {
		SharedPreferences.Editor ed = m_prefs.edit();
		// Putting null for a string key removes it, so a null location clears all three keys and
		// the getter then returns null.
		if (location == null) {
			ed.putString(FIELD_LOCATION_LONG, null);
			ed.putString(FIELD_LOCATION_LAT, null);
			ed.putString(FIELD_LOCATION_ACCURACY, null);
		} else {
			// Numbers are stored as their decimal text, e.g. longitude 24.75 is kept as "24.75"
			// and parsed back with Double.parseDouble.
			ed.putString(FIELD_LOCATION_LONG, String.valueOf(location.getLongitude()));
			ed.putString(FIELD_LOCATION_LAT, String.valueOf(location.getLatitude()));
			ed.putString(FIELD_LOCATION_ACCURACY, String.valueOf(location.getAccuracy()));
		}
		ed.commit();	
	}
	
	public Location getLastKnownLocation(){
		Location location = null;
		// Only the longitude key decides whether a location exists; a missing latitude or accuracy
		// then falls back to "0" and becomes 0.0. The rebuilt Location is tagged with the GPS
		// provider whatever its source was.
		if (m_prefs.getString(FIELD_LOCATION_LONG, null) != null) {
			location = new Location(LocationManager.GPS_PROVIDER);
			location.setLongitude(Double.parseDouble(m_prefs.getString(FIELD_LOCATION_LONG, "0")));
			location.setLatitude(Double.parseDouble(m_prefs.getString(FIELD_LOCATION_LAT, "0")));
			location.setAccuracy(Float.parseFloat(m_prefs.getString(FIELD_LOCATION_ACCURACY, "0")));
		}
		return location;
	}
	
	/**
	 * Same scheme as saveLastKnownLocation but on the FAST keys, so the two locations are saved
	 * and cleared independently.
	 */
	public void saveFastPositionLocation(Location location) {
		SharedPreferences.Editor ed = m_prefs.edit();
		if (location == null) {
			ed.putString(FIELD_LOCATION_LONG_FAST, null);
			ed.putString(FIELD_LOCATION_LAT_FAST, null);
			ed.putString(FIELD_LOCATION_ACCURACY_FAST, null);
		} else {
			ed.putString(FIELD_LOCATION_LONG_FAST, String.valueOf(location.getLongitude()));
			ed.putString(FIELD_LOCATION_LAT_FAST, String.valueOf(location.getLatitude()));
			ed.putString(FIELD_LOCATION_ACCURACY_FAST, String.valueOf(location.getAccuracy()));
		}
		ed.commit();	
	}
	
	public Location getFastPositionLocation(){
		Location location = null;
		if (m_prefs.getString(FIELD_LOCATION_LONG_FAST, null) != null) {
			location = new Location(LocationManager.GPS_PROVIDER);
			location.setLongitude(Double.parseDouble(m_prefs.getString(FIELD_LOCATION_LONG_FAST, "0")));
			location.setLatitude(Double.parseDouble(m_prefs.getString(FIELD_LOCATION_LAT_FAST, "0")));
			location.setAccuracy(Float.parseFloat(m_prefs.getString(FIELD_LOCATION_ACCURACY_FAST, "0")));
		}
		return location;
	}
	
	public void setLongPressedShowDialog(boolean isPressed) {
		SharedPreferences.Editor ed = m_prefs.edit();
		ed.putBoolean(FIELD_LONG_PRESSED, isPressed);
		ed.commit();	
	}
	
	public boolean getLongPressedShowDialog(){
		// Returns false until setLongPressedShowDialog has stored a value.
		return m_prefs.getBoolean(FIELD_LONG_PRESSED, false);
	}
	
	public void setServiceState(int state) {
		SharedPreferences.Editor ed = m_prefs.edit();
		ed.putInt(FIELD_SERVICE_STATE, state);
		ed.commit();	
	}
	
	public int getServiceState(){
		// Returns 0 when no state has been saved yet.
		return m_prefs.getInt(FIELD_SERVICE_STATE, 0);
	}
}
