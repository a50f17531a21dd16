/*
 * Drives the countdown activity under Robolectric by pinning the device clock to a date, launching
 * the activity, and reading its views, its calendar fragment, its share intent and its rating
 * dialog. Every test starts through launchOn. assertShows checks the count, the two-line "until"
 * text with its bolded second line, and the count's text size scaled by a factor. select feeds a
 * date to the calendar's listener as a tap would. The rating test relies on shared preferences
 * carrying over from one launch to the next within the test, so its steps must stay in order.
 */
package com.belvato.nextdayoff;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.belvato.nextdayoff.data.DayOff;
import com.belvato.nextdayoff.data.DayOffAdapter;
import com.belvato.nextdayoff.data.DayOffAdapterTest;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "hirondelle.date4j")
public class DayOffActivityTest {

    /** Sets the device date, then launches the activity as the launcher does. */
    static DayOffActivity launchOn(String date) {
        // Noon keeps the chosen date away from midnight, so day counts do not hinge on the time of
        // day.
        DayOffAdapterTest.setDeviceDate(date + " 12:00:00");
        return Robolectric.buildActivity(DayOffActivity.class).setup().get();
    }

    private static void assertShows(DayOffActivity activity, String days, String until, float sizeFactor) {
        TextView daysView = (TextView) activity.findViewById(R.id.days);
        TextView untilView = (TextView) activity.findViewById(R.id.until);
        assertEquals(days, daysView.getText().toString());
        assertEquals(until, untilView.getText().toString());
        // The factor scales the base dimension by digit count, as the tests show: 1.2 for "5", 1
        // for "15", 0.8 for "219".
        assertEquals(activity.getResources().getDimension(R.dimen.countdown_text_size) * sizeFactor, daysView.getTextSize(), 0.01f);
        Spanned spanned = (Spanned) untilView.getText();
        // Takes the first StyleSpan as the bold one; the check below requires it to cover exactly
        // the text after the first newline, such as "Navidad" in "Friday 25 December\nNavidad".
        StyleSpan bold = spanned.getSpans(0, spanned.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(until.substring(until.indexOf('\n') + 1), spanned.subSequence(spanned.getSpanStart(bold), spanned.getSpanEnd(bold)).toString());
    }

    private static CaldroidFragment calendar(DayOffActivity activity) {
        return (CaldroidFragment) activity.getSupportFragmentManager().findFragmentById(R.id.calendar);
    }

    private static void select(DayOffActivity activity, String date) {
        // A DayOff with a null name serves only to turn the date string into the Date the listener
        // expects; the view argument is null.
        calendar(activity).getCaldroidListener().onSelectDate(new DayOff(date, null).getDate(), null);
    }

    @Test
    public void launchShowsCountdownToNextDayOff() {
        // 10 May to 25 May 2015 is 15 days.
        assertShows(launchOn("2015-05-10"), "15", "Monday 25 May\nDía de la Revolución de Mayo", 1f);
    }

    @Test
    public void calendarMarksEveryDayOff() {
        DayOffActivity activity = launchOn("2015-05-10");
        CaldroidFragment caldroid = calendar(activity);
        int ahead = ContextCompat.getColor(activity, R.color.calendar_holiday);
        int old = ContextCompat.getColor(activity, R.color.calendar_holiday_old);
        // One map entry per day off, so the calendar colors no other date.
        assertEquals(DayOffAdapter.DAYS_OFF_AR.length, caldroid.getBackgroundForDateTimeMap().size());
        for (DayOff d : DayOffAdapter.DAYS_OFF_AR) {
            DateTime key = CalendarHelper.convertDateToDateTime(d.getDate());
            int color = ((ColorDrawable) caldroid.getBackgroundForDateTimeMap().get(key)).getColor();
            // Dates strictly after the launch date get the "ahead" color, while dates on or before
            // it get the old one; the date string labels any failure.
            assertEquals(d.date.toString(), d.date.gt(new DateTime("2015-05-10")) ? ahead : old, color);
            assertEquals(android.R.color.white, (int) caldroid.getTextColorForDateTimeMap().get(key));
        }
        // The calendar cannot scroll past 31 December 2016.
        assertTrue(new DateTime("2016-12-31").isSameDayAs((DateTime) caldroid.getCaldroidData().get(CaldroidFragment._MAX_DATE_TIME)));
    }

    @Test
    public void tappingDayOffShowsItAndOtherDatesChangeNothing() {
        DayOffActivity activity = launchOn("2015-05-10");
        // 10 May to 9 July: 21 + 30 + 9 = 60 days.
        select(activity, "2015-07-09");
        assertShows(activity, "60", "Thursday 9 July\nDía de la Independencia", 1f);
        // 10 July is not a day off, so the display keeps the previous selection.
        select(activity, "2015-07-10");
        assertShows(activity, "60", "Thursday 9 July\nDía de la Independencia", 1f);
    }

    @Test
    public void countdownIsSizedByDigitCount() {
        DayOffActivity activity = launchOn("2015-05-20");
        // 20 to 25 May is 5 days; a single digit draws at 1.2 times the base size.
        assertShows(activity, "5", "Monday 25 May\nDía de la Revolución de Mayo", 1.2f);
        select(activity, "2015-12-25");
        // The count runs from the device date, not from the shown day: 11 + 30 + 31 + 31 + 30 + 31
        // + 30 + 25 = 219 days, three digits, 0.8 times.
        assertShows(activity, "219", "Friday 25 December\nNavidad", 0.8f);
    }

    @Test
    public void shareOffersAppText() throws Exception {
        DayOffActivity activity = launchOn("2015-05-10");
        // ShareActionProvider hands its intent to the history model kept under its file name.
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        // get is static, which is why it is invoked with a null receiver below.
        Method get = model.getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Method getIntent = model.getMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.share_intent_content), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static AlertDialog dialogOnLaunch() {
        launchOn("2015-05-10");
        // Null when the launch showed no dialog.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click posted to the main looper before the test reads preferences.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ratePromptFromSixthLaunch() {
        // Launches one to five prompt nothing.
        for (int launch = 1; launch <= 5; launch++) {
            assertNull(dialogOnLaunch());
        }
        AlertDialog dialog = dialogOnLaunch();
        SharedPreferences prefs = dialog.getContext().getSharedPreferences("com.belvato.nextdayoff", Context.MODE_PRIVATE);
        assertTrue(dialog.isShowing());
        dialog.cancel();
        assertFalse(prefs.getBoolean("dont_bother", false));
        // Cancelling leaves the counter at 5, so the next launch prompts again.
        assertEquals(5, prefs.getInt("launch_counter", 0));

        click(dialogOnLaunch(), DialogInterface.BUTTON_NEUTRAL);
        // The neutral button restarts the count from zero.
        assertEquals(0, prefs.getInt("launch_counter", -1));

        // Puts the counter back at the prompting threshold for the next case.
        prefs.edit().putInt("launch_counter", 5).commit();
        click(dialogOnLaunch(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("dont_bother", false));
        // Declining sets dont_bother and opens nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        prefs.edit().putBoolean("dont_bother", false).commit();
        click(dialogOnLaunch(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("dont_bother", false));
        // Accepting also sets dont_bother and opens the app's store page.
        assertEquals("market://details?id=com.belvato.nextdayoff",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        prefs.edit().putBoolean("dont_bother", false).commit();
        // With activity checking on, starting the store intent fails as on a device with no store,
        // yet the dialog must still close.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog = dialogOnLaunch();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }
}
