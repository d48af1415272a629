/*
 * Registers itself for location updates from the network provider and, with fine permission, from
 * GPS, with a 60 s minimum interval and a 100 m minimum distance. It seeds its fix with the newer
 * of the providers' last known locations. After that, each callback replaces the fix, whichever
 * provider sent it. stopUsingGPS ends the registration. Until a fix exists, the coordinate getters
 * return 0.
 */
package com.zendanor.denonaudio.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zendanor.denonaudio.AppLog;

/**
 * The device's location from the network and GPS providers: the newest last known fix when
 * created, then every fix the providers report until stopUsingGPS.
 */
public class GPSTracker implements LocationListener {

	private static final long MIN_TIME_BW_UPDATES_MS = 60 * 1000;
	private static final float MIN_DISTANCE_BW_UPDATES_M = 100;

	private final Context context;
	private final LocationManager locationManager;
	private Location location;

	public GPSTracker(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// The network provider needs coarse or fine location, the GPS provider fine location.
		boolean fine = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		// Fine permission also covers coarse, so the network provider is tried when either
		// permission is granted.
		boolean coarse = fine || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
		if (coarse) {
			track(LocationManager.NETWORK_PROVIDER);
		}
		if (fine) {
			track(LocationManager.GPS_PROVIDER);
		}
		if (!coarse) {
			AppLog.warn("GPSTracker", "No location permission");
		}
	}

	private boolean hasPermission(String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	private void track(String provider) {
		// A disabled provider is neither registered nor read. If both providers are off, the
		// tracker has no fix until a callback arrives.
		if (!locationManager.isProviderEnabled(provider)) {
			return;
		}
		locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES_MS, MIN_DISTANCE_BW_UPDATES_M, this);
		Location last = locationManager.getLastKnownLocation(provider);
		// Keeps the newer fix by time: a network fix at time 1000 and a GPS fix at 900 leave the
		// network fix.
		if (last != null && (location == null || last.getTime() > location.getTime())) {
			location = last;
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	public Location getLocation() {
		return location;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		// Updates are taken as they arrive, without comparing their times.
		location = newLocation;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
