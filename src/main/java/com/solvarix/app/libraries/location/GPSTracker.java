/*
 * Caches one Location. The constructor fetches it once, and each getLocation call reads the
 * last-known fixes of the GPS and network providers again, keeping whichever is newest by
 * timestamp, the cached fix included. The cache therefore never moves back to an older fix.
 * getLatitude and getLongitude only read that cache and give 0 while it is empty, so call
 * getLocation to refresh it.
 */
package com.solvarix.app.libraries.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's location from LocationManager: the newest last-known fix of the GPS and network providers. */
public class GPSTracker {
    private final LocationManager _locationManager;
    private Location _location;

    public GPSTracker(Context context) {
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    /** Whether a provider is on. */
    public boolean canGetLocation() {
        return _locationManager != null && (_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || _locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** The newest known fix, or null. */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        if (canGetLocation()) {
            try {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    Location fix = _locationManager.getLastKnownLocation(provider);
                    // A fix replaces the cache only when it is strictly newer. With GPS at time
                    // 100, network at 150 and the cache at 120, the network fix wins; a fix with
                    // the same time as the cache leaves the cache as it is.
                    if (fix != null && (_location == null || fix.getTime() > _location.getTime())) _location = fix;
                }
            } catch (SecurityException e) {
                // location permission not granted
            }
        }
        return _location;
    }

    public double getLatitude() {
        return _location != null ? _location.getLatitude() : 0;
    }

    public double getLongitude() {
        return _location != null ? _location.getLongitude() : 0;
    }
}
