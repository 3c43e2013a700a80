/*
 * The main screen. It first draws the UI from stored preferences, then waits for a location fix,
 * and on each fix either fetches fresh weather data or reuses the stored data. Control runs from
 * the location listener to checkPreferences, then through the network response listener to
 * refreshPreferences, and finally to refreshUI. Shared preferences are the one state that all
 * steps share: refreshPreferences writes every displayed value as a string, and refreshUI reads
 * them back. A location or server timeout shows an information dialog.
 */
package com.obbevia.astroweather;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class MainActivity extends AppCompatActivity {

    public MyLocationManager myLocationManager;

    private NetworkManager networkManager;
    private UIManager uiManager;
    private SharedPreferencesManager sharedPreferencesManager;
    private WeatherManager weatherManager;
    SimpleDateFormat sdf;
    Listener onRequestTaskResponseListener, onPreferenceUpdateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        uiManager = new UIManager(MainActivity.this);

        sdf = new SimpleDateFormat("H:mm");
        // Location manager object instance
        myLocationManager = new MyLocationManager(MainActivity.this);

        // Initialization
        weatherManager = new WeatherManager();
        networkManager = new NetworkManager(this);
        sharedPreferencesManager = new SharedPreferencesManager(getApplicationContext());
        // Drawn before any location fix, so it shows the values an earlier run left in
        // preferences; missing values are caught inside refreshUI.
        refreshUI();

        // One dialog is shared: a location timeout fills it and shows it, and a later fix
        // dismisses it.
        final AlertDialog dialog = new AlertDialog(MainActivity.this);

        // Create the listener

        Listener locationChangeListener = new Listener (20000) {
            @Override
            public void onResponse(Object in) {
                super.onResponse(in);
                checkPreferences();
                dialog.dismiss();
            }
            @Override
            public void onTimeOut() {
                dialog.setTitle(getString(R.string.loc_dialog_title));
                dialog.setDescription(getString(R.string.loc_dialog_body));
                dialog.setBtnText(getString(R.string.loc_dialog_button));
                dialog.setType(AlertDialog.TYPE.INFO);
                dialog.setListener(new OnButtonClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        };


        myLocationManager.setOnLocationChangeListener(locationChangeListener);
        // Passing -1 creates no timer, so this listener never times out.
        onPreferenceUpdateListener = new Listener (-1) {
            @Override
            public void onResponse(Object in) {
                super.onResponse(in);

            }

        };



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates so the listener no longer calls into this activity after it
        // is destroyed.
        myLocationManager.removeUpdates();
    }

    private void checkPreferences() {

        if (sharedPreferencesManager.shouldUpdatePrefs()) {

            // Should update:
            if (networkManager.hasInternetConnection()) {
                // The 30-second countdown begins here, before the URL is built and the task runs;
                // super.onResponse cancels it when an answer arrives first.
                onRequestTaskResponseListener = new Listener (30000) {
                    @Override
                    public void onResponse(Object in) {
                        super.onResponse(in);
                        // RequestTask answers null when the server failed, and an answer that does
                        // not parse is no data either: nothing is stored then.
                        if (in == null || !weatherManager.readWeatherData("" + in)) {
                            networkManager.notifyError(NetworkManager.error.NO_DATA);
                            return;
                        }
                        Date date = new Date();
                        // The time is stored in milliseconds as a string, together with the raw
                        // response.
                        sharedPreferencesManager.setPreference("lastUpdated", ""+date.getTime());
                        sharedPreferencesManager.setPreference("data",""+in);
                        // Reading back the stored copy means weatherManager holds the same source
                        // the cached branch uses.
                        weatherManager.readWeatherData(sharedPreferencesManager.getPreference("data"));
                        Log.i("JSON", "DATOS ACTUALIZADOS: \n" + in);
                        refreshPreferences();
                    }
                    @Override
                    public void onTimeOut() {
                        final AlertDialog dialog = new AlertDialog(MainActivity.this);
                        dialog.setTitle(getString(R.string.ser_dialog_title));
                        dialog.setDescription(getString(R.string.ser_dialog_body));
                        dialog.setBtnText(getString(R.string.ser_dialog_button));
                        dialog.setType(AlertDialog.TYPE.INFO);
                        dialog.setListener(new OnButtonClickListener() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                };
                // The listener must be attached before executeTask, or the response and the
                // timeout cancel would not reach it.
                networkManager.generateURL(myLocationManager);
                networkManager.requestTask.setOnRequestTaskResponseListener(onRequestTaskResponseListener);
                networkManager.executeTask();


            } else {
                // With no network nothing is stored, so the UI keeps the values it already shows.
                networkManager.notifyError(NetworkManager.error.NO_NETWORK_AVAILABLE);
            }

        } else {
            // No need for updating preferences:
            Log.i("JSON", sharedPreferencesManager.getPreference("data"));
            // The cached branch parses the stored response instead of making a network request,
            // then stores and redraws in the same way as a fresh fetch.
            weatherManager.readWeatherData(sharedPreferencesManager.getPreference("data"));
            refreshPreferences();
        }
    }

    /**
     * Computes today's sun and moon times for the current position, formats them as H:mm, and
     * writes them into preferences with the coordinates, city and both forecasts. refreshUI then
     * reads everything back from preferences.
     */
    private void refreshPreferences() {

        SunsetManager sunsetManager = new SunsetManager(getApplicationContext(), myLocationManager.getLatLng());
        MoonsetManager moonsetManager = new MoonsetManager(getApplicationContext(), myLocationManager.getLatLng());

        sharedPreferencesManager.setPreference("lat", "" + myLocationManager.getLatLng().latitude);
        sharedPreferencesManager.setPreference("lng", "" + myLocationManager.getLatLng().longitude);
        sharedPreferencesManager.setPreference("sunrise", sdf.format(sunsetManager.getSunrise()));
        sharedPreferencesManager.setPreference("sunset", sdf.format(sunsetManager.getSunset()));
        sharedPreferencesManager.setPreference("moonrise", sdf.format(moonsetManager.getMoonrise()));
        sharedPreferencesManager.setPreference("moonset", sdf.format(moonsetManager.getMoonset()));
        sharedPreferencesManager.setPreference("moonphase", ""+moonsetManager.getMoonPhase());
        sharedPreferencesManager.setPreference("city", myLocationManager.cityName);
        // Needs weatherManager to hold parsed data; both callers run readWeatherData first.
        sharedPreferencesManager.setPreference("currentforecast", weatherManager.getCurrentForecast().toJSONString());
        sharedPreferencesManager.setPreference("completeforecast", weatherManager.getCompleteForecast().toJSONString());
        refreshUI();

    }

    /**
     * Every value is read from preferences, and any failure jumps to the catch. If the last-update
     * value cannot be parsed as a long, for example, nothing after it is set and the UI is not
     * revealed.
     */
    private void refreshUI() {

        JSONParser parser = new JSONParser();

        try {

            // Text
            uiManager.setLastUpdate(new Date(Long.parseLong(sharedPreferencesManager.getPreference(getString(R.string.pKey)))));
            uiManager.setLocation(sharedPreferencesManager.getPreference("lat"), sharedPreferencesManager.getPreference("lng"));
            uiManager.setSunrise(sharedPreferencesManager.getPreference("sunrise"));
            uiManager.setSunset(sharedPreferencesManager.getPreference("sunset"));
            // Day or night is decided by comparing the current time with the stored sunrise and
            // sunset strings.
            uiManager.dayTime = uiManager.isDayTime(sharedPreferencesManager.getPreference("sunrise"), sharedPreferencesManager.getPreference("sunset"), new Date());
            uiManager.setMoonrise(sharedPreferencesManager.getPreference("moonrise"));
            uiManager.setMoonset(sharedPreferencesManager.getPreference("moonset"));
            uiManager.setMoonPhase(sharedPreferencesManager.getPreference("moonphase"));

            // The literal "wrong key" is treated as no stored city; the geocoded name is then
            // stored in its place.
            if (sharedPreferencesManager.getPreference("city").equals("wrong key")) {
                sharedPreferencesManager.setPreference("city", myLocationManager.getCityName());
            }
            uiManager.setCity(sharedPreferencesManager.getPreference("city"));
            uiManager.setCompleteForecast((JSONArray)parser.parse(sharedPreferencesManager.getPreference("completeforecast")));
            uiManager.setCurrentWeather((JSONObject)parser.parse(sharedPreferencesManager.getPreference("currentforecast")));

            // The reveal runs only while the background is not yet visible, so it happens once.
            if (uiManager.backgroundLayout.getVisibility() != View.VISIBLE) {
                uiManager.revealUI();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
