package com.rallevik.taximeter;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Host stand-in: Robolectric's location manager refuses GpsStatus listeners on every SDK above 30,
 * whatever the app targets, where Android takes them from an app that targets 30 or less, as this
 * one does. This shadow accepts them again; robolectric.properties registers it for every run.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {
	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
	}
}
