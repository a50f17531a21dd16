/*
 * Redraws home-screen widgets on an IntentService worker thread, giving each id from the
 * EXTRA_APPWIDGET_IDS extra a fresh layout from WidgetProvider.createWidgetLayout.
 */
package com.belvato.nextdayoff;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViews;

public class UpdateService extends IntentService {

    public UpdateService() {
        super(UpdateService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        // Both senders in this code put this extra; an empty array just leaves the loop with
        // nothing to do.
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        for(int appWidgetId : appWidgetIds) {
            RemoteViews widgetLayout = WidgetProvider.createWidgetLayout(this);

            appWidgetManager.updateAppWidget(appWidgetId, widgetLayout);
        }

    }
}
