/*
 * Checks the rules under the app's screens one by one, with each one called directly on the app's
 * own classes rather than through a full launch. The only exception is UIManager, which is built
 * on a freshly set-up MainActivity for its views and context. Times are given relative to the
 * current clock, so the expectations hold on any day.
 */
package com.obbevia.astroweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the jobs rest on: freshness of stored data, the current forecast entry, the icon, the
 * wording of the last update, day or night, and the moon phase.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static final long HOUR = 3600000L;

    private static UIManager ui() {
        // A new activity per test, so text set by one check cannot leak into another.
        return new UIManager(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void storedDataIsDueForAnUpdateWhenMissingOrOlderThan3Hours() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesManager preferences = new SharedPreferencesManager(context);
        // With nothing stored, an update is due.
        assertTrue(preferences.shouldUpdatePrefs());
        // 3 hours and 1 minute old is still fresh; 4 hours old is due.
        preferences.setPreference("lastUpdated", "" + (System.currentTimeMillis() - 3 * HOUR - 60000));
        assertFalse(preferences.shouldUpdatePrefs());
        preferences.setPreference("lastUpdated", "" + (System.currentTimeMillis() - 4 * HOUR));
        assertTrue(preferences.shouldUpdatePrefs());
    }

    @Test
    public void theCurrentForecastIsTheEntryOfTheHoursSinceInitWithinTheSeries() {
        // 10 hours since init: 10 / 3 - 1, the entry for 9 hours; before the first entry or past
        // the last, the nearest one
        assertEquals(9L, currentTimepoint(10));
        // 1 hour since init gives 1 / 3 - 1 = -1, before the first entry, so entry 3; 100 hours
        // gives 32, past the last, so entry 15.
        assertEquals(3L, currentTimepoint(1));
        assertEquals(15L, currentTimepoint(100));
    }

    /**
     * Builds init hoursSinceInit hours back in local time with entries at 3, 6, 9, 12 and 15. It
     * returns the chosen entry's timepoint as the parsed JSON object, which the asserts compare as
     * a Long.
     */
    private static Object currentTimepoint(int hoursSinceInit) {
        String init = new SimpleDateFormat("yyyyMMddHH").format(new Date(System.currentTimeMillis() - hoursSinceInit * HOUR));
        StringBuilder data = new StringBuilder("{\"init\":\"" + init + "\",\"dataseries\":[");
        for (int timepoint = 3; timepoint <= 15; timepoint += 3) {
            data.append(timepoint == 3 ? "" : ",").append("{\"timepoint\":").append(timepoint).append("}");
        }
        WeatherManager weather = new WeatherManager();
        weather.readWeatherData(data.append("]}").toString());
        return weather.getCurrentForecast().get("timepoint");
    }

    @Test
    public void theForecastIconFollowsSnowRainCloudCoverAndDayOrNight() {
        UIManager ui = ui();
        // Snow wins over any cloud cover. At cover 1, rain still gives the clear icon, and cover
        // 12, outside the checked range, gives the clear day icon even at night.
        assertEquals(R.drawable.ic_snow, ui.getForecastIcon(1, "snow", true));
        assertEquals(R.drawable.ic_day_okta_0, ui.getForecastIcon(1, "none", true));
        assertEquals(R.drawable.ic_night_okta_0, ui.getForecastIcon(1, "rain", false));
        assertEquals(R.drawable.ic_day_okta_2_rain, ui.getForecastIcon(3, "rain", true));
        assertEquals(R.drawable.ic_night_okta_2, ui.getForecastIcon(3, "none", false));
        assertEquals(R.drawable.ic_day_okta_7, ui.getForecastIcon(8, "none", true));
        assertEquals(R.drawable.ic_night_okta_7_rain, ui.getForecastIcon(9, "rain", false));
        assertEquals(R.drawable.ic_day_okta_0, ui.getForecastIcon(12, "none", false));
    }

    @Test
    public void theLastUpdateIsWordedByWholeHours() {
        UIManager ui = ui();
        long now = System.currentTimeMillis();
        // 59 minutes reads less than an hour, 61 minutes an hour, and five hours five hours.
        ui.setLastUpdate(new Date(now - 59 * 60000));
        assertEquals("Updated less than an hour ago", ui.txtLastUpdate.getText().toString());
        ui.setLastUpdate(new Date(now - HOUR - 60000));
        assertEquals("Updated an hour ago", ui.txtLastUpdate.getText().toString());
        ui.setLastUpdate(new Date(now - 5 * HOUR));
        assertEquals("Updated 5 hours ago", ui.txtLastUpdate.getText().toString());
    }

    @Test
    public void itIsDayOnlyInTheHoursStrictlyBetweenSunriseAndSunset() {
        UIManager ui = ui();
        // setHours works in the default time zone and keeps the current minutes. Hour 7 equals the
        // sunrise hour of 7:12, so it counts as night whatever the minutes.
        Date noon = new Date(), sunriseHour = new Date(), evening = new Date();
        noon.setHours(12);
        sunriseHour.setHours(7);
        evening.setHours(20);
        assertTrue(ui.isDayTime("7:12", "17:40", noon));
        assertFalse(ui.isDayTime("7:12", "17:40", sunriseHour));
        assertFalse(ui.isDayTime("7:12", "17:40", evening));
    }

    @Test
    public void theMoonPhaseOfKnownDates() {
        MoonCalculation moon = new MoonCalculation();
        // For 11 January 2024 at 12:00 UTC, 8770.740 days have passed since the reference new
        // moon. 297 synodic months take 8770.585 days, so the age is 0.155 days, 0.042 of an
        // eighth, and rounds to 0.
        assertEquals(0, moon.moonPhase(2024, 1, 11));
        assertEquals(2, moon.moonPhase(2024, 1, 18));
        assertEquals(4, moon.moonPhase(2024, 1, 25));
        assertEquals(6, moon.moonPhase(2024, 2, 2));
    }
}
