package com.obbevia.astroweather;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

class WeatherManager {
    private int currentForecastPosition = 0;
    /**
     * Hours between consecutive dataseries entries.
     */
    private int timeInterval = 3;
    JSONObject jsonData;
    LatLng lastKnownLocation;
    LocalDateTime lastUpdated;

    public WeatherManager() {}

    /**
     * False when the text does not parse; the data read before is kept then.
     */
    public boolean readWeatherData(String data) {
        Log.i("JSON", "LEYENDO");

        JSONParser jsonParser = new JSONParser();
        JSONObject jsonObj = null;
        try {
            jsonObj = (JSONObject) jsonParser.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        jsonData = jsonObj;
        JSONArray dataseries = (JSONArray) jsonData.get("dataseries");
        return true;
    }

    public JSONObject getCurrentForecast() {
        JSONArray dataseries = (JSONArray)jsonData.get("dataseries");
        try {
            int init = Integer.parseInt(jsonData.get("init").toString());
            Date currentDate = new Date();
            // init is read as yyyyMMddHH, the year through the hour.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");
            Date initDate = dateFormat.parse(init+"");
            float diff = DateManager.getDateDiff(initDate,currentDate, TimeUnit.HOURS);
            // Hours since init are divided by the step and then one is subtracted. For example, 10
            // hours gives 10 / 3 = 3, minus 1, so index 2. Less than 3 hours gives the first entry
            // and hours past the series the last. If parsing fails, the previous position is kept.
            currentForecastPosition = Math.min(Math.max(((int)(diff/timeInterval))-1, 0), dataseries.size()-1);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        return (JSONObject) dataseries.get(currentForecastPosition);
    }

    public JSONArray getCompleteForecast() {
        return (JSONArray) jsonData.get("dataseries");
    }
}
