/*
 * Checks how a day off counts down and changes color as the device clock moves, and which day off
 * comes next. setDeviceDate is the shared clock setter that the activity and widget tests also
 * use.
 */
package com.belvato.nextdayoff.data;

import android.os.SystemClock;

import com.belvato.nextdayoff.R;

import hirondelle.date4j.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "hirondelle.date4j")
public class DayOffAdapterTest {

    /** Sets the device date that DateTime.now reads (date4j is instrumented for it). */
    public static void setDeviceDate(String dateTime) {
        // Reads the string as local wall-clock time in the default zone and converts it to epoch
        // milliseconds.
        SystemClock.setCurrentTimeMillis(new DateTime(dateTime).getMilliseconds(TimeZone.getDefault()));
    }

    @Test
    public void dayOffTurnsOldOnItsOwnDate() {
        DayOff christmas = new DayOff("2015-12-25", "Navidad");
        // Counting goes by calendar date, not elapsed hours: one minute before midnight still
        // gives 1, and one minute after gives 0 along with the old color.
        setDeviceDate("2015-12-24 23:59:00");
        assertEquals(1, christmas.getDaysUntil());
        assertEquals(R.color.calendar_holiday, christmas.getBackgroundColor());
        setDeviceDate("2015-12-25 00:01:00");
        assertEquals(0, christmas.getDaysUntil());
        assertEquals(R.color.calendar_holiday_old, christmas.getBackgroundColor());
    }

    @Test
    public void nextDayOffOnADayOffIsTheFollowingOne() {
        setDeviceDate("2015-12-07 09:00:00");
        // On 7 December the answer is 8 December.
        assertEquals("2015-12-08", DayOffAdapter.nextDayOff().date.toString());
    }

    @Test
    public void nextDayOffAfterTheLastOneIsTheLastOne() {
        setDeviceDate("2016-12-25 09:00:00");
        // On the last listed day off, that same day is returned rather than nothing.
        assertEquals("2016-12-25", DayOffAdapter.nextDayOff().date.toString());
    }
}
