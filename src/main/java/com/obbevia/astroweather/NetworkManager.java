/*
 * Builds a GET request for an astronomy weather forecast from the device's coordinates, runs it on
 * a background RequestTask, checks whether a network is up, and shows an alert for failures.
 * generateURL stores the URL and a new task in fields that executeTask then reads, so these two
 * calls must happen in that order for every request. The activity passed in is used both to build
 * alert dialogs and to reach the system connectivity service.
 */
package com.obbevia.astroweather;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

public class NetworkManager {

    public enum error  {
        NO_NETWORK_AVAILABLE, NO_DATA
    }

    private Activity activity;

    /**
     * Fixed parts of the request URL that generateURL joins with the coordinates: path "bin" and
     * document "astro.php" become "/bin/astro.php", and timeZone is sent as the tzshift parameter.
     */
    String scheme = "http", authority = "www.7timer.info", path="bin", document="astro.php", language="en", unit="metric", output="json", timeZone="0";
    RequestTask requestTask;
    String myUrl;

    public NetworkManager(Activity activity) {
        this.activity = activity;

    }

    /**
     * Picks the dialog text by error kind and shows it at once; both kinds share the same title
     * and button text and differ only in the description.
     */
    public void notifyError(error e) {

        AlertDialog alertDialog = new AlertDialog(activity);
        switch (e) {
            case NO_NETWORK_AVAILABLE:
                alertDialog.setTitle("Something gone wrong");
                alertDialog.setDescription("There is no network available. Astro weather information showed might be outdated");
                alertDialog.setBtnText("OK");
                break;
            case NO_DATA:
                alertDialog.setTitle("Something gone wrong");
                alertDialog.setDescription("Unknown error retrieving data. Please, try again later");
                alertDialog.setBtnText("OK");
                break;
            default:
                break;
        }
        alertDialog.show();
    }

    /**
     * Must run before executeTask, which reads myUrl. Each URL gets a fresh RequestTask, since an
     * AsyncTask runs only once. Coordinates are written with
     * Double.toString, so a longitude of 113.2 is sent as "113.2".
     */
    public void generateURL(MyLocationManager locationManager) {
        Log.i("JSON", "GENERATE URL");
        LatLng latLng = locationManager.getLatLng();
        //http://www.7timer.info/bin/astro.php?lon=113.2&lat=23.1&ac=0&unit=metric&output=json&tzshift=0
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(this.scheme)
                .authority(this.authority)
                .appendPath(this.path)
                .appendPath(this.document)
                .appendQueryParameter("lon", Double.toString(latLng.longitude))
                .appendQueryParameter("lat", Double.toString(latLng.latitude))
                .appendQueryParameter("ac", "0")
                .appendQueryParameter("lang", this.language)
                .appendQueryParameter("unit", this.unit)
                .appendQueryParameter("output", this.output)
                .appendQueryParameter("tzshift", this.timeZone);
        // Uri.Builder percent-encodes each query value, giving a string such as
        // ...?lon=113.2&lat=23.1&ac=0&lang=en&unit=metric&output=json&tzshift=0.
        myUrl = builder.build().toString();
        requestTask = new RequestTask();
        Log.i("JSON", "URL FORMADA SERVIDOR :" + myUrl);
    }

    /**
     * Needs generateURL to have run first, once for each run.
     */
    public void executeTask() {
        // AsyncTask.execute throws IllegalStateException when the same instance is executed twice,
        // so each run needs its own generateURL call first.
        requestTask.execute(myUrl);
    }

    public boolean hasInternetConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // before isConnected; a network that exists but is still connecting counts as unavailable.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        return isConnected;
    }
}
