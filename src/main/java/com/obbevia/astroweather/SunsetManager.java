package com.obbevia.astroweather;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

import org.shredzone.commons.suncalc.SunTimes;

/**
 * Sun rise and set times for a fixed location. They are computed for the current date at
 * construction and recomputed by setDate.
 */
public class SunsetManager {
    private Context context;
    LatLng latLng;
    SunTimes sunTimes;
    private Date cDate;
    private Date nadir;

    public SunsetManager(Context context, LatLng latLng) {
        this.context = context;
        this.latLng = latLng;
        this.cDate = new Date();
        sunTimes = SunTimes.compute()         // Instantiate a SunTimes.Builder
                .on(cDate)                            // Set a date
                .midnight()                           // from its start, so rise and set are that day's
                .at(latLng.latitude, latLng.longitude)// Set a latitude and longitude
                .execute();                           // Get the SunTimes
        // If getNadir throws, nadir falls back to the current date with only the hour set to 0.
        // Minutes and seconds are kept.
        try {
            this.nadir = sunTimes.getNadir();
        } catch (NullPointerException npe ) {
            this.nadir = new Date();
            this.nadir.setHours(0);
        }

    }

    public Date getSunrise() {
        return sunTimes.getRise();
    }

    public Date getSunset() {
        return sunTimes.getSet();
    }

    /**
     * Recomputes rise and set for the given date. nadir is left unchanged.
     */
    public void setDate(Date date) {
        this.cDate = date;
        sunTimes = SunTimes.compute()         // Instantiate a SunTimes.Builder
                .on(this.cDate)                            // Set a date
                .midnight()                                // from its start
                .at(latLng.latitude, latLng.longitude)// Set a latitude and longitude
                .execute();                           // Get the SunTimes
    }
}
