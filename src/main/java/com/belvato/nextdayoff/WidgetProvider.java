/*
 * Keeps the home-screen widgets showing the days left until the next day off. onUpdate hands the
 * work to UpdateService, which calls createWidgetLayout once per widget. The layout shows the
 * count, the short date and a plural label, and a tap opens DayOffActivity.
 */
package com.belvato.nextdayoff;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.belvato.nextdayoff.data.DayOff;
import com.belvato.nextdayoff.data.DayOffAdapter;

public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
        // Ignores the ids passed in and refreshes every widget of this provider, the same set that
        // DayOffActivity.onResume sends.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        Intent myIntent = new Intent(context.getApplicationContext(), UpdateService.class);
        myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);

        context.startService(myIntent);
    }

    public static RemoteViews createWidgetLayout(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), DayOffActivity.class);
        // The activity is started from the home screen, outside any activity of this app, so it
        // gets a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT makes all widgets share one PendingIntent,
        // updated with this intent on each call.
        PendingIntent pendingIntent  = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews views = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.widget_layout);
        DayOff dayOff = DayOffAdapter.nextDayOff();
        // The count is left blank when it is zero or below, as on the day itself, while the date
        // and label are still set.
        views.setTextViewText(R.id.missing_days, dayOff.getDaysUntil() > 0 ? String.valueOf(dayOff.getDaysUntil()) : "");
        views.setTextViewText(R.id.date, dayOff.getDateShort());
        views.setTextViewText(R.id.days, context.getResources().getQuantityText(R.plurals.days, dayOff.getDaysUntil()));
        views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);

        return views;
    }
}
