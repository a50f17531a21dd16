/*
 * Wraps one holiday date and its reason. From them it derives a day count from today in the
 * default time zone, a day-and-month label, a java.util.Date and a colour resource.
 */
package com.belvato.nextdayoff.data;

import android.annotation.SuppressLint;

import com.belvato.nextdayoff.R;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DayOff {

	public DateTime date;
	public String reason;

	public DayOff(String shortDate, String reason) {
		this.date = new DateTime(shortDate);
		this.reason = reason;
	}

	public int getDaysUntil() {
		DateTime now = DateTime.now(TimeZone.getDefault());
		return now.numDaysFrom(date);
	}

	public String getDateShort() {
		return date.format("D MMM", Locale.getDefault());
	}

	public Date getDate() {
		return new Date(date.getMilliseconds(TimeZone.getDefault()));
	}

	public int getBackgroundColor() {
		// Zero counts as past, so the holiday itself gets the old colour.
		return (getDaysUntil() > 0) ? R.color.calendar_holiday
				: R.color.calendar_holiday_old;
	}

}
