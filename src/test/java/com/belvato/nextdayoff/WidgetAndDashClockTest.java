/*
 * Checks the home-screen widget and the DashClock extension against a fixed device date, with
 * DeviceStart acting as the widget host and as DashClock. Two widgets are bound and updated; each
 * must show the countdown and open the activity when tapped. Launching the activity afterwards
 * must start a service carrying both widget ids. The extension, bound one day before a day off,
 * must publish the singular "1 day".
 */
package com.belvato.nextdayoff;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.belvato.nextdayoff.data.DayOffAdapterTest;
import com.google.android.apps.dashclock.api.ExtensionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "hirondelle.date4j")
public class WidgetAndDashClockTest {

    @Test
    public void widgetsShowCountdownAndOpenTheApp() {
        DayOffAdapterTest.setDeviceDate("2015-05-10 12:00:00");
        for (View widget : DeviceStart.updateWidgets(2)) {
            assertEquals("15", DeviceStart.text(widget.findViewById(R.id.missing_days)));
            assertEquals("25 May", DeviceStart.text(widget.findViewById(R.id.date)));
            assertEquals("days", DeviceStart.text(widget.findViewById(R.id.days)));
            widget.findViewById(R.id.widget_container).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // its own widget's click.
            assertEquals(DayOffActivity.class.getName(), opened.getComponent().getClassName());
        }

        // Launching the activity asks the widgets to refresh; ids 1 and 2 are the ones
        // updateWidgets bound.
        Robolectric.buildActivity(DayOffActivity.class).setup();
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertArrayEquals(new int[] {1, 2}, refresh.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }

    @Test
    public void dashClockPublishesCountdown() throws Exception {
        // Noon on 24 May is one calendar day before 25 May, which gives the singular wording
        // below.
        DayOffAdapterTest.setDeviceDate("2015-05-24 12:00:00");
        ExtensionData data = DeviceStart.bindDashClock();
        assertTrue(data.visible());
        assertEquals(R.drawable.dashclock, data.icon());
        assertEquals("1 day", data.status());
        assertEquals("1 day", data.expandedTitle());
        assertEquals("Día de la Revolución de Mayo", data.expandedBody());
        assertEquals(DayOffActivity.class.getName(), data.clickIntent().getComponent().getClassName());
    }
}
