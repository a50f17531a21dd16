/*
 * Shows a countdown to a day off: a large number of days, the date and the reason, with a calendar
 * below that highlights each entry of DayOffAdapter.DAYS_OFF_AR. onResume fills the countdown from
 * DayOffAdapter.nextDayOff() and asks UpdateService to redraw the home-screen widgets. Tapping a
 * highlighted calendar date shows that entry through the same loadDayOffData method. onCreate also
 * counts launches in shared preferences and, after enough of them, offers a rate dialog until the
 * user accepts or declines. The menu's share action sends fixed text from string resources.
 */
package com.belvato.nextdayoff;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belvato.nextdayoff.data.DayOff;
import com.belvato.nextdayoff.data.DayOffAdapter;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class DayOffActivity extends ActionBarActivity {

    private static final String PREF_KEY_LAUNCH_COUNTER = "launch_counter";
    private static final String PREF_KEY_DONT_BOTHER = "dont_bother";
    /**
     * Launches above this count trigger the dialog: the first five onCreate calls raise the stored
     * counter from 0 to 5, and the sixth reads 5 and shows it.
     */
    private static final int RATE_COUNTER_LIMIT = 4;
    private TextView mTextViewDays;
    private TextView mTextViewUntil;
    private CaldroidFragment mCaldroid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_layout);

        this.mTextViewDays = (TextView) this.findViewById(R.id.days);
        this.mTextViewUntil = (TextView) this.findViewById(R.id.until);
        // Drops the font's extra top and bottom padding, so the view's height follows the large
        // digits rather than the font's ascent and descent.
        this.mTextViewDays.setIncludeFontPadding(false);

        Calendar minDateCalendar = Calendar.getInstance();
        // Tomorrow at the current time; the default lenient Calendar rolls an out-of-range day
        // into the next year, so on 31 December this gives 1 January.
        minDateCalendar.set(Calendar.DAY_OF_YEAR, minDateCalendar.get(Calendar.DAY_OF_YEAR) + 1);

        this.mCaldroid = new CaldroidFragment();
        // Caldroid disables dates before this one, so today and past days can't be selected.
        this.mCaldroid.setMinDate(minDateCalendar.getTime());
        // Upper bound of the calendar is a fixed end date given in yyyy-MM-dd form; later dates
        // are disabled.
        this.mCaldroid.setMaxDateFromString("2016-12-31", "yyyy-MM-dd");
        this.mCaldroid.setBackgroundDrawableForDates(this.getDatesBackgrounds());
        this.mCaldroid.setTextColorForDates(this.getDatesTextColors());
        // listener is a field initialiser, which runs before onCreate, so it is non-null here.
        this.mCaldroid.setCaldroidListener(this.listener);

        // replace rather than add means a recreated activity swaps out the restored calendar
        // instead of stacking a second one in R.id.calendar.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.calendar, this.mCaldroid).commit();

        // Runs on every onCreate, including recreation after a rotation, so each of those counts
        // as a launch.
        this.displayRateDialog();
    }

    /**
     * getBackgroundColor supplies a drawable resource id, resolved through ContextCompat; if two
     * entries share a Date, the later one in the array wins.
     */
    private HashMap<Date, Drawable> getDatesBackgrounds() {
        HashMap<Date, Drawable> datesBackgrounds = new HashMap<>();
        for (DayOff d : DayOffAdapter.DAYS_OFF_AR) {
            datesBackgrounds.put(d.getDate(), ContextCompat.getDrawable(this, d.getBackgroundColor()));
        }
        return datesBackgrounds;
    }

    /**
     * Maps every day-off date to the white colour's resource id, not a resolved colour value;
     * duplicate dates collapse to one key.
     */
    private HashMap<Date, Integer> getDatesTextColors() {
        HashMap<Date, Integer> datesTextColors = new HashMap<>();
        for (DayOff d : DayOffAdapter.DAYS_OFF_AR) {
            datesTextColors.put(d.getDate(), android.R.color.white);
        }
        return datesTextColors;
    }

    final CaldroidListener listener = new CaldroidListener() {

        @Override
        public void onSelectDate(Date date, View view) {
            // Converts the tapped instant to a date4j DateTime in the device time zone, so the
            // test below compares calendar days, not milliseconds.
            DateTime dt = DateTime.forInstant(date.getTime(), TimeZone.getDefault());
            // Linear search for the day off matching the selected date
            for (DayOff d : DayOffAdapter.DAYS_OFF_AR) {
                // The loop doesn't stop at a match, so if several entries fall on one day the last
                // one stays displayed; a date with no entry leaves the countdown unchanged.
                if (dt.isSameDayAs(d.date)) {
                    loadDayOffData(d);
                }
            }
        }

    };

    /**
     * onResume follows onCreate and every return to the screen, so the countdown is reset here to
     * the next day off, discarding any date picked on the calendar.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Update the widgets
        ComponentName thisWidget = new ComponentName(this, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // Takes the ids of every placed widget of this provider, so the service refreshes them
        // all; with none placed the array is empty.
        int[] widgetIds = manager.getAppWidgetIds(thisWidget);

        Intent myIntent = new Intent(getApplicationContext(), UpdateService.class);
        myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);

        // Layouts are built in UpdateService on its worker thread, not on the main thread during
        // resume.
        startService(myIntent);

        // Update
        this.loadDayOffData(DayOffAdapter.nextDayOff());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);

        MenuItem item = menu.findItem(R.id.menu_item_share);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Asks for the chosen share target to open as its own entry in recents rather than inside
        // this task.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_intent_content));
        ShareActionProvider shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        shareProvider.setShareIntent(shareIntent);

        return true;
    }

    private void displayRateDialog() {
        // State lives in a private preferences file named after the package, separate from the
        // default preferences.
        final SharedPreferences prefs = this.getSharedPreferences("com.belvato.nextdayoff", Context.MODE_PRIVATE);
        // Once dont_bother is true, no dialog is shown and the counter stops changing.
        if (!prefs.getBoolean(PREF_KEY_DONT_BOTHER, false)) {
            int launchCount = prefs.getInt(PREF_KEY_LAUNCH_COUNTER, 0);
            if (launchCount > RATE_COUNTER_LIMIT) {
                // Showing the dialog leaves the counter unchanged, so it appears on every onCreate
                // until a button is pressed; closing it with back changes nothing either.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.rate_dialog_title)
                        .setMessage(this.getString(R.string.rate_dialog_message))
                        .setCancelable(true)
                        .setPositiveButton(R.string.rate_dialog_ok, (di, which) -> {
                            // Stored before launching the store, so the dialog never returns even
                            // if no store app can open the link.
                            prefs.edit().putBoolean(PREF_KEY_DONT_BOTHER, true).commit();
                            final Uri marketUri = Uri.parse("market://details?id=com.belvato.nextdayoff");
                            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                            // NO_HISTORY keeps the store page out of the back stack once the user
                            // leaves it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No app handles store links on this device.
                            }
                            di.dismiss();
                        })
                        .setNegativeButton(R.string.rate_dialog_cancel, (di, which) -> {
                            prefs.edit().putBoolean(PREF_KEY_DONT_BOTHER, true).commit();
                            di.dismiss();
                        })
                        .setNeutralButton(R.string.rate_dialog_later, (di, which) -> {
                            // Later restarts the count from 0, so the dialog returns after another
                            // five launches, on the sixth.
                            prefs.edit().putInt(PREF_KEY_LAUNCH_COUNTER, 0).commit();
                            di.dismiss();
                        }).create();
                // Taps outside are ignored, so only a button or the back key closes the dialog.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                // At or below the limit, each launch just raises the stored count by one.
                prefs.edit().putInt(PREF_KEY_LAUNCH_COUNTER, launchCount + 1).commit();
            }
        }
    }

    /**
     * date4j codes give the full weekday (WWWW), full month (MMMM) and unpadded day of month (D)
     * in the device locale, capitalised for locales that write names in lower case; the HTML, such
     * as Monday 1 May<br/><strong>reason</strong>, becomes two lines with the reason in bold.
     */
    private void loadDayOffData(DayOff dayOff) {
        String dayOfWeek = this.capitalize(dayOff.date.format("WWWW", Locale.getDefault()));
        String month = this.capitalize(dayOff.date.format("MMMM", Locale.getDefault()));
        String day = dayOff.date.format(" D ", Locale.getDefault());
        StringBuilder description = new StringBuilder(dayOfWeek).append(day).append(month);
        description.append("<br/>").append("<strong>").append(dayOff.reason).append("</strong>");

        // Scales the font so longer numbers fit: with a 100px base, 7 days gives 120px, 42 days
        // 100px and 150 days 80px.
        int days = dayOff.getDaysUntil();
        float textSize = this.getResources().getDimension(R.dimen.countdown_text_size);
        if (days < 10) textSize *= 1.2f;
        else if (days < 100) textSize *= 1f;
        else textSize *= 0.8f;
        // getDimension already returns pixels, so the size is applied as PX; using SP would scale
        // it a second time.
        this.mTextViewDays.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.mTextViewDays.setText(String.valueOf(days));
        this.mTextViewUntil.setText(Html.fromHtml(description.toString()));
    }

    /**
     * Upper-cases only the first character, in the default locale; the input must be non-empty,
     * because charAt(0) throws on an empty string.
     */
    private String capitalize(String in) {
        return Character.toString(in.charAt(0)).toUpperCase().concat(in.substring(1));
    }
}
