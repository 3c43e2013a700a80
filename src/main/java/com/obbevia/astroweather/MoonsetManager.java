/*
 * Computes, for the current day and a given position, the moon phase through MoonCalculation and
 * the moonrise and moonset through the suncalc MoonTimes. The rise and set are computed once in
 * the constructor and returned unchanged by the getters. The phase is computed again from the same
 * stored date on each call.
 */
package com.obbevia.astroweather;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.shredzone.commons.suncalc.MoonTimes;
import org.shredzone.commons.suncalc.param.TimeResultParameter;

public class MoonsetManager {

    private Context context;
    private Date cDate;
    SimpleDateFormat sdf;

    private MoonCalculation moonCalculation;
    private Date moonrise, moonset;



    public MoonsetManager(Context context, LatLng latLng) {
        this.context = context;
        cDate = new Date();

        /* Moon phase from the MoonCalculation class: */
        sdf = new SimpleDateFormat("yyyy");
        moonCalculation = new MoonCalculation();
        // getMonth is zero-based, so March gives 2+1 = 3. The year is taken from the formatted
        // date rather than from getYear, which counts from 1900.
        Log.i("JSON", "FASE: "+moonCalculation.phaseName(moonCalculation.moonPhase(Integer.parseInt(sdf.format(cDate)), cDate.getMonth()+1, cDate.getDate())));

        /* Moonrise/moonset for the given position */
        MoonTimes times = MoonTimes.compute()
                .at(latLng.latitude, latLng.longitude)
                .on(cDate)
                .utc()
                .fullCycle()
                .truncatedTo(TimeResultParameter.Unit.SECONDS)
                .execute();
        moonrise = times.getRise();
        moonset = times.getSet();
        Log.i("JSON", times.toString());

    }

    public int getMoonPhase() {
        // This uses the same stored date as the log line above, so it returns the phase that was
        // logged.
        return moonCalculation.moonPhase(Integer.parseInt(sdf.format(cDate)), cDate.getMonth()+1, cDate.getDate());
    }

    public Date getMoonrise() {
        return moonrise;
    }

    public Date getMoonset() {
        return moonset;
    }
}
