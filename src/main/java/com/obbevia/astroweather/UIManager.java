/*
 * Binds the widgets of one activity's layout and fills them from forecast data held in json-simple
 * objects. The constructor looks up every view, writes the weekday label and wires the drawer
 * button. setCurrentWeather takes a single forecast entry and passes each field through a get*
 * converter (numeric codes to readable ranges, compass points to degrees, cloud cover and
 * precipitation to an icon) before a setter writes it to a view. setCompleteForecast flattens a
 * whole series into string lists for a ForecastAdapter and makes the list grow as the sliding
 * panel opens. The public dayTime field must be set before setCurrentWeather, because that method
 * reads it to choose between day and night icons.
 */
package com.obbevia.astroweather;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class UIManager {
    public ConstraintLayout backgroundLayout;
    /**
     * ivWindDirection is looked up by the id ivWindDirectionForecast, and setWindDirection checks
     * that same id to decide whether to animate.
     */
    public ImageView ivCloud, ivIcon, ivWindDirection, ivMoonPhase;
    public TextView txtClockDay, txtLastUpdate, txtSunrise, txtSunset, txtMoonrise,
            txtMoonset, txtTransparency, txtSeeing, txtCloud, txtHumidity, txtTemperature,
            txtWindSpeed, txtCityName, txtMoonPhase, txtLocation;
    public ProgressBar progressBar;
    public ImageButton drawerLayoutToggle;
    /**
     * Source of every view lookup and every string and drawable resource used here.
     */
    private Activity activity;
    private SimpleDateFormat format;
    /**
     * Read only by setCurrentWeather to choose day or night icons. It starts false, so night icons
     * are shown until a caller sets it, for example from isDayTime.
     */
    public boolean dayTime;
    /**
     * Captured once at construction, so the weekday label reflects the moment this object was
     * built, not later days.
     */
    Calendar calendar;
    public RecyclerView rvForecast;
    private SlidingUpPanelLayout panelLayout;
    /**
     * Stays null until setLocation runs, so getLatLng returns null before then.
     */
    private LatLng latLng;

    /**
     * Must run after the activity's content view holds all these ids. The lookups return views
     * that are used at once, for example txtClockDay on the following lines, and later by every
     * setter.
     */
    public UIManager(Activity a) {
        activity = a;
        calendar = Calendar.getInstance();
        backgroundLayout = activity.findViewById(R.id.backgroundLayout);
        drawerLayoutToggle = activity.findViewById(R.id.imageButton);
        ivCloud = activity.findViewById(R.id.ivCloud);
        ivIcon = activity.findViewById(R.id.ivIcon);
        ivMoonPhase = activity.findViewById(R.id.ivMoonPhase);
        ivWindDirection = activity.findViewById(R.id.ivWindDirectionForecast);
        rvForecast = activity.findViewById(R.id.rvForecast);
        panelLayout = activity.findViewById(R.id.sliding_layout);
        progressBar = activity.findViewById(R.id.progressBar);
        txtClockDay = activity.findViewById(R.id.txtClockDay);
        txtLastUpdate = activity.findViewById(R.id.txtLastUpdated);
        txtLocation = activity.findViewById(R.id.txtLocation);
        // Runs only after txtClockDay has been looked up above. Moving it earlier would call
        // setText on an unassigned field.
        txtClockDay.setText(getCurrentDayOfWeek());
        txtCloud = activity.findViewById(R.id.txtCloud);
        txtCityName = activity.findViewById(R.id.txtCityName);
        txtMoonrise = activity.findViewById(R.id.txtMoonrise);
        txtMoonset = activity.findViewById(R.id.txtMoonset);
        txtMoonPhase = activity.findViewById(R.id.txtMoonPhase);
        txtSunset = activity.findViewById(R.id.txtSunset);
        txtSunrise = activity.findViewById(R.id.txtSunrise);
        txtTemperature = activity.findViewById(R.id.txtTemperature);
        txtTransparency = activity.findViewById(R.id.txtTransparency);
        txtHumidity = activity.findViewById(R.id.txtHumidity);
        txtSeeing = activity.findViewById(R.id.txtSeeing);
        txtWindSpeed = activity.findViewById(R.id.txtWindSpeed);
        format = new SimpleDateFormat("H:mm");

        //Abre el menú lateral
        drawerLayoutToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is looked up on each click rather than stored in a field.
                DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
                // A click only opens the drawer. If the drawer is already open, nothing happens.
                if (!drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        });
    }

    //Revela los elementos de la interfaz
    public void revealUI() {
        // The true argument makes the children share the set's decelerate interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        animationSet.setInterpolator(interpolator);
        // Fill-after keeps the final alpha of 1 once the fade ends, so the layout does not snap
        // back to its pre-animation state.
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);

        AlphaAnimation fadeInAlpha = new AlphaAnimation(0f, 1f);
        fadeInAlpha.setDuration(1500);
        fadeInAlpha.setFillAfter(true);
        // The layout is made visible before the animation starts, so it appears from alpha 0
        // instead of popping in.
        backgroundLayout.setVisibility(View.VISIBLE);
        animationSet.addAnimation(fadeInAlpha);
        backgroundLayout.startAnimation(animationSet);
        // The spinner is hidden at once while the fade is still running.
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void setLastUpdate(Date lastUpdate) {
        int hourDiff;
        Date now = new Date();
        // The difference in hours is cast to int and drives the wording below.
        hourDiff = (int) DateManager.getDateDiff(lastUpdate, now, TimeUnit.HOURS);
        StringBuilder builder = new StringBuilder();
        builder.append(activity.getResources().getString(R.string.lUpdateCap));
        // For example, 0 gives lUpdate0, 1 gives lUpdate1, and 5 gives "5 " plus lUpdate2.
        // Negative values, from a lastUpdate in the future, also fall to the default branch.
        switch (hourDiff) {
            case 0:
                builder.append(activity.getResources().getString(R.string.lUpdate0));
                break;
            case 1:
                builder.append(activity.getResources().getString(R.string.lUpdate1));
                break;
            default:
                builder.append(hourDiff + " " + activity.getResources().getString(R.string.lUpdate2));
        }
        txtLastUpdate.setText(builder.toString());
    }

    //Returns current day text
    private String getCurrentDayOfWeek() {
        String[] week = {
                activity.getResources().getString(R.string.wn1),
                activity.getResources().getString(R.string.wn2),
                activity.getResources().getString(R.string.wn3),
                activity.getResources().getString(R.string.wn4),
                activity.getResources().getString(R.string.wn5),
                activity.getResources().getString(R.string.wn6),
                activity.getResources().getString(R.string.wn7)
        };
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 maps Sunday
        // to wn1 and Saturday to wn7.
        String dayOfWeek = week[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        return dayOfWeek;
    }

    /*
        SETTERS
     */

    public void setCity(String city) {
        txtCityName.setText(city);
    }

    public void setSunrise(String sunrise) {
        txtSunrise.setText(sunrise);
    }

    public void setSunset(String sunset) {
        txtSunset.setText(sunset);
    }

    public void setMoonrise(String moonrise) {
        txtMoonrise.setText(moonrise);
    }

    public void setMoonset(String moonset) {
        txtMoonset.setText(moonset);
    }

    /**
     * Integer.parseInt throws NumberFormatException on text that is not an integer. The same
     * number selects both the label and the drawable level of the moon image.
     */
    public void setMoonPhase(String phase) {
        int phaseNumber = Integer.parseInt(phase);
        txtMoonPhase.setText(getPhaseString(phaseNumber));
        ivMoonPhase.getDrawable().setLevel(phaseNumber);
    }

    /**
     * Codes 0 to 7 map to ph1 to ph8. Any other code returns an empty string.
     */
    public String getPhaseString(int phase){
        String phaseString = "";
        switch (phase) {
            case 0:
                phaseString+=activity.getResources().getString(R.string.ph1);
                break;
            case 1:
                phaseString+=activity.getResources().getString(R.string.ph2);
                break;
            case 2:
                phaseString+=activity.getResources().getString(R.string.ph3);
                break;
            case 3:
                phaseString+=activity.getResources().getString(R.string.ph4);
                break;
            case 4:
                phaseString+=activity.getResources().getString(R.string.ph5);
                break;
            case 5:
                phaseString+=activity.getResources().getString(R.string.ph6);
                break;
            case 6:
                phaseString+=activity.getResources().getString(R.string.ph7);
                break;
            case 7:
                phaseString+=activity.getResources().getString(R.string.ph8);
                break;
        }
        return phaseString;
    }

    /**
     * json-simple parses whole numbers as Long, so each (long) cast needs an integer field. A
     * decimal value would throw ClassCastException, and a missing key throws NullPointerException
     * on toString.
     */
    public void setCurrentWeather(JSONObject forecast) {
        JSONObject wind = (JSONObject) forecast.get("wind10m");
        // The temperature is shown as received, with only a degree sign appended.
        setTemperature(forecast.get("temp2m").toString() + "\u00B0");
        setHumidity(getHumidity((long)forecast.get("rh2m")));
        setTransparency(getTransparency((long)forecast.get("transparency")));
        setSeeing(getSeeing((long)forecast.get("seeing")));
        // The raw cloud cover code is passed on, and setCloud does its own offsets.
        setCloud((long)forecast.get("cloudcover"));
        setWindSpeed(getWindSpeed((long)wind.get("speed")));
        setWindDirection(getWindDirection(wind.get("direction").toString()),ivWindDirection);
        setMainForecastIcon(getForecastIcon(
                (long) forecast.get("cloudcover"),
                forecast.get("prec_type").toString(),
                dayTime));
    }

    /**
     * Snow overrides cloud cover entirely. Otherwise the cover code is turned into a string for
     * the switch. Code 1 maps to okta 0 with no rain variant, codes 2 to 7 map to okta code minus
     * 1, and codes 8 and 9 both map to okta 7. Only "rain" selects the rain variants; other
     * precipitation types use the plain icon. For example, cover 4 with rain at night gives
     * ic_night_okta_3_rain.
     */
    public int getForecastIcon(long cloudcover, String precType, boolean day) {
        if (precType.equals("snow")) {
            return R.drawable.ic_snow;
        } else {
            Log.i("TEMP", "CLOUD COVER: " + cloudcover + " - PREC_TYPE: " + precType);
            switch (cloudcover+"") {
                case "1":
                    return day ? R.drawable.ic_day_okta_0 : R.drawable.ic_night_okta_0;
                case "2":
                    if (!precType.equals("rain")) {
                        return day ? R.drawable.ic_day_okta_1 : R.drawable.ic_night_okta_1;
                    } else {
                        return day ? R.drawable.ic_day_okta_1_rain : R.drawable.ic_night_okta_1_rain;
                    }
                case "3":
                    if (!precType.equals("rain")) {
                        return day ? R.drawable.ic_day_okta_2 : R.drawable.ic_night_okta_2;
                    } else {
                        return day ? R.drawable.ic_day_okta_2_rain : R.drawable.ic_night_okta_2_rain;
                    }
                case "4":
                    if (!precType.equals("rain")) {
                        return day ? R.drawable.ic_day_okta_3 : R.drawable.ic_night_okta_3;
                    } else {
                        return day ? R.drawable.ic_day_okta_3_rain : R.drawable.ic_night_okta_3_rain;
                    }
                case "5":
                    if (!precType.equals("rain")) {
                        return day ? R.drawable.ic_day_okta_4 : R.drawable.ic_night_okta_4;
                    } else {
                        return day ? R.drawable.ic_day_okta_4_rain : R.drawable.ic_night_okta_4_rain;
                    }
                case "6":
                    if (!precType.equals("rain")) {
                        return day ? R.drawable.ic_day_okta_5 : R.drawable.ic_night_okta_5;
                    } else {
                        return day ? R.drawable.ic_day_okta_5_rain : R.drawable.ic_night_okta_5_rain;
                    }
                case "7":
                    if (!precType.equals("rain")) {
                        return day ? R.drawable.ic_day_okta_6 : R.drawable.ic_night_okta_6;
                    } else {
                        return day ? R.drawable.ic_day_okta_6_rain : R.drawable.ic_night_okta_6_rain;
                    }
                case "8":
                case "9":
                    if (!precType.equals("rain")) {
                        return day ? R.drawable.ic_day_okta_7 : R.drawable.ic_night_okta_7;
                    } else {
                        return day ? R.drawable.ic_day_okta_7_rain : R.drawable.ic_night_okta_7_rain;
                    }
            }
        }
        // Reached for any cover code outside 1 to 9, and returns the day icon even at night.
        return R.drawable.ic_day_okta_0;
    }

    private void setMainForecastIcon(int source) {
        Resources res = activity.getResources();
        // getDrawable is called with a null theme, so the drawable is resolved without a theme.
        ivIcon.setImageDrawable(res.getDrawable(source, null));
    }

    /**
     * The adds define the fixed position of each field in an entry: 0 timepoint, 1 cloudcover, 2
     * seeing, 3 transparency, 4 lifted_index, 5 rh2m, 6 temp2m, 7 prec_type, 8 wind speed, 9 wind
     * direction. Reordering them changes what each index holds for the adapter.
     */
    public void setCompleteForecast(JSONArray forecastData) {
        ArrayList<ArrayList<String>> data = new ArrayList<>();
        for (int i = 0; i < forecastData.size(); i++) {
            JSONObject forecast = (JSONObject) forecastData.get(i);
            ArrayList<String> entry = new ArrayList<>();
            entry.add(forecast.get("timepoint").toString());
            entry.add(forecast.get("cloudcover").toString());
            entry.add(forecast.get("seeing").toString());
            entry.add(forecast.get("transparency").toString());
            entry.add(forecast.get("lifted_index").toString());
            entry.add(forecast.get("rh2m").toString());
            entry.add(forecast.get("temp2m").toString());
            entry.add(forecast.get("prec_type").toString());
            JSONObject wind = (JSONObject) forecast.get("wind10m");
            entry.add(wind.get("speed").toString());
            entry.add(wind.get("direction").toString());
            data.add(entry);
        }

        // The adapter receives this UIManager along with the flattened rows.
        ForecastAdapter forecastAdapter = new ForecastAdapter(
                activity,
                data,
                this
        );
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(
                activity);
        // Makes the forecast scroll sideways, one entry per column.
        layoutManager.setOrientation(
                LinearLayoutManager.HORIZONTAL);
        // Set Layout Manager
        rvForecast.setLayoutManager(layoutManager);
        rvForecast.setAdapter(forecastAdapter);
        panelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            // A value of 0 means not yet measured. The fields belong to this listener instance
            // only.
            int rvOriginalHeight = 0;
            int containerHeight;
            int lastState = 0;
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The offset is quantized into steps 0 to 300, and the layout params change only
                // when the step changes, which limits relayouts. For example, an offset of 0.5
                // gives step 150.
                int newState = (int)(300 * slideOffset);
                if(newState != lastState) {
                    lastState = newState;
                    ViewGroup.LayoutParams params = rvForecast.getLayoutParams();
                    // The height interpolates from the original height at offset 0 to
                    // containerHeight minus 200 at offset 1. For example, with an original height
                    // of 400, a container of 2000 and an offset of 0.5, the height is 400 + (2000
                    // - 600) * 0.5 = 1100.
                    params.height = (int) (rvOriginalHeight+((containerHeight-(rvOriginalHeight+200))*slideOffset));
                    rvForecast.setLayoutParams(params);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // The sizes are measured once, at the first panel state change. After that
                // rvOriginalHeight is non-zero and the values stay fixed.
                if(rvOriginalHeight == 0) {
                    rvOriginalHeight = rvForecast.getMeasuredHeight();
                    containerHeight = panelLayout.getMeasuredHeight();
                }
            }
        });
    }

    /**
     * Only the view with id ivWindDirectionForecast gets the swing animation. Any other view is
     * just rotated by the final statement.
     */
    public void setWindDirection(float direction, ImageView view) {
        if (view.getId() == R.id.ivWindDirectionForecast) {
            AnimationSet animationSet = new AnimationSet(true);
            DecelerateInterpolator interpolator = new DecelerateInterpolator();
            animationSet.setInterpolator(interpolator);
            animationSet.setFillAfter(true);
            animationSet.setFillEnabled(true);
            view.setRotation(direction);
            // Math.random gives a value in [0, 1), so the start angle lies 20 degrees before to 40
            // degrees past the target. The animation turns on top of the view's rotation, so the
            // arrow swings from that offset back to 0, the target, over 1.5 s.
            float randomDegree = (float) (-20f + Math.random() * 60f);
            // The pivot is the view's centre, 0.5 of its width and height.
            RotateAnimation ra = new RotateAnimation(
                    randomDegree,
                    0,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            ra.setDuration(1500);
            ra.setFillAfter(true);
            animationSet.addAnimation(ra);
            view.startAnimation(animationSet);
        }
        // Applied to every view, so each arrow ends at the given bearing whether or not it was
        // animated.
        view.setRotation(direction);


    }

    private void setWindSpeed(String windSpeed) {
        txtWindSpeed.setText(windSpeed);
    }

    private void setCloud(long cloud) {
        // The code is offset by 1 before conversion to a percentage. For example, code 5 gives
        // getCloudCoverage(4), which is "50%".
        txtCloud.setText(getCloudCoverage(cloud - 1));
        // The drawable level is the code minus 2. For example, code 5 sets level 3.
        int level = (int) cloud - 2;
        ivCloud.getDrawable().setLevel(level);
    }

    private void setSeeing(String seeing) {
        txtSeeing.setText(seeing);
    }

    private void setTransparency(String transparency) {
        txtTransparency.setText(transparency);
    }

    private void setHumidity(String humidity) {
        txtHumidity.setText(humidity);
    }

    private void setTemperature(String temperature) {
        txtTemperature.setText(temperature);
    }

    /**
     * Maps the eight compass points to degrees clockwise from north. "N" and any unlisted string,
     * such as "NNE", both return 0.
     */
    public float getWindDirection(String direction) {
        switch (direction) {
            case "N":
                return 0;
            case "NE":
                return 45;
            case "E":
                return 90;
            case "SE":
                return 135;
            case "S":
                return 180;
            case "SW":
                return 225;
            case "W":
                return 270;
            case "NW":
                return 315;
        }
        return 0;
    }

    public String getCloudCoverage(long number) {
        long coverage;
        // Integer division truncates. For example, 3 gives 300 / 8 = 37, shown as "37%", and 8
        // gives "100%".
        coverage = ((number * 100) / 8);
        return "" + coverage + "%";
    }

    public void setLocation(String lat, String lng) {
        // Double.parseDouble throws NumberFormatException on text that is not a number. The parsed
        // point is stored for getLatLng.
        latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        // String.format uses the default locale, so the decimal separator may be a comma.
        String latS = String.format("%.2f", latLng.latitude);
        String lngS = String.format("%.2f", latLng.longitude);
        StringBuilder strLocation = new StringBuilder();
        strLocation.append("Lat:" + latS + "  Lng: " + lngS);
        txtLocation.setText(strLocation);
    }

    /**
     * Only whole hours are compared, and both ends are strict. With a sunrise of 06:45 and a
     * sunset of 20:10, 06:59 gives false, 07:00 gives true, 19:59 gives true and 20:05 gives
     * false.
     */
    public boolean isDayTime(String sunrise, String sunset, Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm");
        Date sunriseD = new Date(), sunsetD = new Date();
        try {
            // If a parse throws, that value and any value not yet parsed keep the current time
            // from the initialisers above.
            sunriseD = dateFormat.parse(sunrise);
            sunsetD = dateFormat.parse(sunset);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (date.getHours() > sunriseD.getHours() && date.getHours() < sunsetD.getHours());
    }

    /**
     * Returns null until setLocation has been called.
     */
    public LatLng getLatLng(){
        return latLng;
    }

    /**
     * Codes -4 to 16 map to 5% humidity bands, for example 3 gives "35%-40%". Any other code
     * returns "0".
     */
    public String getHumidity(long num){
        String humidity = "0";
        switch ((int) num) {
            case -4:
                humidity = "0%-5%";
                break;
            case -3:
                humidity = "5%-10%";
                break;
            case -2:
                humidity = "10%-15%";
                break;
            case -1:
                humidity = "15%-20%";
                break;
            case 0:
                humidity = "20%-25%";
                break;
            case 1:
                humidity = "25%-30%";
                break;
            case 2:
                humidity = "30%-35%";
                break;
            case 3:
                humidity = "35%-40%";
                break;
            case 4:
                humidity = "40%-45%";
                break;
            case 5:
                humidity = "45%-50%";
                break;
            case 6:
                humidity = "50%-55%";
                break;
            case 7:
                humidity = "55%-60%";
                break;
            case 8:
                humidity = "60%-65%";
                break;
            case 9:
                humidity = "65%-70%";
                break;
            case 10:
                humidity = "70%-75%";
                break;
            case 11:
                humidity = "75%-80%";
                break;
            case 12:
                humidity = "80%-85%";
                break;
            case 13:
                humidity = "85%-90%";
                break;
            case 14:
                humidity = "90%-95%";
                break;
            case 15:
                humidity = "95%-99%";
                break;
            case 16:
                humidity = "100%";
                break;
        }
        return humidity;
    }

    /**
     * Codes 1 to 8 map to seeing ranges in arcseconds, marked by the escaped quote. Any other code
     * returns "0".
     */
    public String getSeeing(long num){
        String seeing = "0";
        switch ((int) num) {
            case 1:
                seeing = "<0.5\"";
                break;
            case 2:
                seeing = "0.5\"-0.75\"";
                break;
            case 3:
                seeing = "0.75\"-1\"";
                break;
            case 4:
                seeing = " 1\"-1.25\"";
                break;
            case 5:
                seeing = "1.25\"-1.5\"";
                break;
            case 6:
                seeing = "1.5\"-2\"";
                break;
            case 7:
                seeing = "2\"-2.5\"";
                break;
            case 8:
                seeing = ">2.5\"";
                break;
        }
        return seeing;
    }

    /**
     * Codes 1 to 8 map to transparency ranges. Any other code returns "0".
     */
    public String getTransparency(long num){
        String transparency = "0";
        switch ((int)num) {
            case 1:
                transparency = "Below 0.3";
                break;
            case 2:
                transparency = "0.3-0.4";
                break;
            case 3:
                transparency = "0.4-0.5";
                break;
            case 4:
                transparency = "0.5-0.6";
                break;
            case 5:
                transparency = "0.6-0.7";
                break;
            case 6:
                transparency = "0.7-0.85";
                break;
            case 7:
                transparency = "0.85-1";
                break;
            case 8:
                transparency = "Over 1";
                break;
        }
        return transparency;
    }

    /**
     * Codes 1 to 8 map to wind speed bands in km/h, for example 3 gives "12-30 Km/h". Any other
     * code returns "0".
     */
    public String getWindSpeed(long num){
        String windSpeed = "0";
        switch ((int) num) {
            case 1:
                windSpeed = "Below 1 Km/h";
                break;
            case 2:
                windSpeed = "1-12 Km/h";
                break;
            case 3:
                windSpeed = "12-30 Km/h";
                break;
            case 4:
                windSpeed = "30-40 Km/h";
                break;
            case 5:
                windSpeed = "40-60 Km/h";
                break;
            case 6:
                windSpeed = "60-90 Km/h";
                break;
            case 7:
                windSpeed = "90-120 Km/h";
                break;
            case 8:
                windSpeed = "Over 120 Km/h";
                break;

        }
        return windSpeed;
    }

}
