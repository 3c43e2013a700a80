/*
 * Stores string values in one private preferences file and decides whether the stored data is
 * stale. shouldUpdatePrefs reads a timestamp kept as a string of epoch milliseconds under the pKey
 * resource key. It asks for an update when that entry is absent or more than three hours old.
 */
package com.obbevia.astroweather;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.concurrent.TimeUnit;

class SharedPreferencesManager {
    private SharedPreferences sp;
    Context context;

    public SharedPreferencesManager(Context c) {
        this.context = c;
        sp = c.getSharedPreferences(c.getString(R.string.pName), Context.MODE_PRIVATE);
    }

    public void setPreference(String key,String pref) {
        // commit writes synchronously and blocks until the preferences file is saved.
        sp.edit().putString(key, pref).commit();
    }

    public boolean shouldUpdatePrefs() {
        if(sp == null ) {
            return true;
        }

        if(!sp.contains(context.getString(R.string.pKey))) {
            return true;
        }

        Date dateInSp = new Date();
        dateInSp.setTime(Long.valueOf(sp.getString(context.getString(R.string.pKey), "0")));

        int dateDiff = (int)DateManager.getDateDiff(dateInSp, new Date(), TimeUnit.HOURS);
        // Only a difference above 3 hours, such as 4, requests an update; 3 or fewer keeps the
        // stored data.
        if (dateDiff > 3) {
            return true;
        }

        return false;

    }

    public String getPreference(String key) {
        // A missing key returns the literal "wrong key" rather than null, so callers have to
        // compare against that string.
        return(sp.getString(key, "wrong key"));
    }
}
