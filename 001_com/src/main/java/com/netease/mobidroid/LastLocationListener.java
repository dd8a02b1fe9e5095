/*
 * Keeps the most recent location fix for a TrackingHandler by writing each fix into its
 * lastLocation field, which saveEvent then uses for events that carry no coordinates; the provider
 * and status callbacks only log.
 */
package com.netease.mobidroid;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.netease.mobidroid.util.LogUtil2;

class LastLocationListener implements LocationListener {
	
	/**
	 * The handler whose lastLocation is overwritten on every fix.
	 */
	final TrackingHandler tracker;

	LastLocationListener(TrackingHandler trackingHandler) {
		tracker = trackingHandler;
	}

	@Override
	public void onLocationChanged(Location location) {
		// The fix is stored before anything is logged. Callbacks arrive on the looper of the
		// thread that called requestLocationUpdates, and in TrackingHandler that is the handler's
		// own thread.
		tracker.lastLocation = location;
		LogUtil2.debug(LocationListener.class.getSimpleName(), "onLocationChanged is called");
		LogUtil2.info(LocationListener.class.getSimpleName(), (new StringBuilder()).append("time: ").append(location.getTime()).toString());
		LogUtil2.info(LocationListener.class.getSimpleName(), (new StringBuilder()).append("Longitude: ").append(location.getLongitude()).toString());
		LogUtil2.info(LocationListener.class.getSimpleName(), (new StringBuilder()).append("Latitude: ").append(location.getLatitude()).toString());
		LogUtil2.info(LocationListener.class.getSimpleName(), (new StringBuilder()).append("Altitude: ").append(location.getAltitude()).toString());
	}

	@Override
	public void onProviderDisabled(String provider) {
		LogUtil2.debug(LocationListener.class.getSimpleName(), (new StringBuilder()).append("onProviderDisabled is called: ").append(provider).toString());
	}

	@Override
	public void onProviderEnabled(String provider) {
		LogUtil2.debug(LocationListener.class.getSimpleName(), (new StringBuilder()).append("onProviderEnabled is called: ").append(provider).toString());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		LogUtil2.debug(LocationListener.class.getSimpleName(), (new StringBuilder()).append("onStatusChanged is called. provider: ").append(provider).append(", status: ").append(status).toString());
	}
}
