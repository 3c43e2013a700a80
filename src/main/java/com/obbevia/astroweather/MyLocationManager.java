/*
 * Tracks the device position through network-provider updates, keeping the last fix as a LatLng
 * and a city name from Geocoder. Each valid fix updates both and then notifies the listener set
 * with setOnLocationChangeListener. Until the first fix, getLatLng returns (-1, -1). The updates
 * started in the constructor continue until removeUpdates is called.
 */
package com.obbevia.astroweather;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MyLocationManager {

    private LatLng latLng;
    /**
     * Passed to requestLocationUpdates as the minimum time between updates, in milliseconds;
     * minDist is in metres.
     */
    private int minTime = 60;
    private int minDist = 5000;
    private Listener readyListener, cityChangedListener;
    private Activity activity;
    public String cityName;
    private LocationManager lm;
    private LocationListener locationListener;


    public LatLng getLatLng() {
        return latLng;
    }

    public void setOnLocationChangeListener(Listener latLngListener) {
        this.readyListener = latLngListener;
    }

    public MyLocationManager(Activity activity) {

        this.activity = activity;
        latLng = new LatLng(-1, -1);

        lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // A fix with a latitude or longitude of exactly -1 is ignored, matching the
                // initial (-1, -1).
                if (location.getLatitude() != -1 && location.getLongitude() != -1) {
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    cityName = getCityName();
                    // setOnLocationChangeListener must be called before a fix arrives, since
                    // readyListener is used without a null check. The response is null, so
                    // listeners read the position through getLatLng.
                    readyListener.onResponse(null);
                }
            }

            public void onProviderDisabled(String provider) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        // Register for network location updates
        try {
            // Without location permission a SecurityException is caught, no updates are
            // registered, and the listener is never called.
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDist, locationListener);
        } catch (SecurityException se) {
            se.printStackTrace();

        }

    }

    /**
     * Ends the updates asked for in the constructor, which hold the activity.
     */
    public void removeUpdates() {
        lm.removeUpdates(locationListener);
    }


    /**
     * Geocodes the current position to at most one address. On an IOException or when no address
     * is found, it keeps the previous cityName, which is null if none was ever set.
     */
    public String getCityName() {

        Geocoder gcd = new Geocoder(activity, Locale.getDefault());
        List<Address> addresses = null;
        LatLng latLng = getLatLng();

        try {
            addresses = gcd.getFromLocation(latLng.latitude, latLng.longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addresses != null && addresses.size() > 0) {
            // getLocality can return null, which then replaces the previous name.
            cityName = addresses.get(0).getLocality();

        }
        return cityName;
    }

}
