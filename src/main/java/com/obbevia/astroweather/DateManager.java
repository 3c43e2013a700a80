/*
 * Gives date2 minus date1 in timeUnit, truncated, so 90 minutes in HOURS is 1; it is negative when
 * date2 is earlier.
 */
package com.obbevia.astroweather;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public abstract class DateManager {
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
    }
}
