/*
 * Publishes the next day off through the DashClock extension API: the status and expanded title
 * show the day count with a word from R.plurals.days, the body shows the reason, and a click opens
 * DayOffActivity.
 */
package com.belvato.nextdayoff;

import android.content.Intent;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.belvato.nextdayoff.data.DayOff;
import com.belvato.nextdayoff.data.DayOffAdapter;

public class DayOffDashClockExtension extends DashClockExtension {

    @Override
    protected void onUpdateData(int reason) {
        DayOff nextDayOff = DayOffAdapter.nextDayOff();

        // getQuantityText picks the plural form for the count, so in English 1 gives the singular
        // and 3 the plural.
        String daysString = this.getResources().getQuantityText(R.plurals.days, nextDayOff.getDaysUntil()).toString();
        this.publishUpdate(new ExtensionData()
                        .visible(true)
                        .icon(R.drawable.dashclock)
                        .status(nextDayOff.getDaysUntil() + " " + daysString)
                        .expandedTitle(nextDayOff.getDaysUntil() +  " "+ daysString)
                        .expandedBody(nextDayOff.reason)
                        .clickIntent(new Intent(this, DayOffActivity.class))
        );
    }
}
