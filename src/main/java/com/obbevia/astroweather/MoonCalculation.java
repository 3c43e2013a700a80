package com.obbevia.astroweather;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Moon phase of a date, in eighths of the synodic month counted from a known new moon.
 */
public class MoonCalculation {

    /**
     * Mean length of the synodic month in days.
     */
    private static final double SYNODIC_MONTH = 29.530588853;
    /**
     * The new moon of 6 January 2000, 18:14 UTC, in epoch milliseconds.
     */
    private static final long NEW_MOON = 947182440000L;
    private static final String[] PHASE_NAMES = {"New moon", "Waxing crescent", "First quarter",
            "Waxing gibbous", "Full moon", "Waning gibbous", "Last quarter", "Waning crescent"};

    /**
     * Phase at noon UTC of the given day, month 1 to 12: 0 new moon, 2 first quarter, 4 full moon,
     * 6 last quarter, and the crescents and gibbous moons between them.
     */
    public int moonPhase(int year, int month, int day) {
        Calendar noon = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        noon.clear();
        noon.set(year, month - 1, day, 12, 0);
        double age = (noon.getTimeInMillis() - NEW_MOON) / 86400000.0 % SYNODIC_MONTH;
        if (age < 0) {
            age += SYNODIC_MONTH;
        }
        return (int) Math.round(age / SYNODIC_MONTH * 8) % 8;
    }

    public String phaseName(int phase) {
        return PHASE_NAMES[phase];
    }
}
