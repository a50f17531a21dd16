package com.belvato.nextdayoff;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does, with Robolectric as the device and this class as the
 * launcher, the widget host and the DashClock app (a stand-in for DashClock, which is not served).
 * Not a test: run it under faketime as the README shows, and it prints what each entry point shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStart {

    @Test
    public void start() throws Exception {
        DayOffActivity activity = Robolectric.buildActivity(DayOffActivity.class).setup().get();
        System.out.println("DayOffActivity: " + text(activity.findViewById(R.id.days)) + " | "
                + text(activity.findViewById(R.id.until)).replace('\n', ' '));

        View widget = updateWidgets(1)[0];
        System.out.println("Widget: " + text(widget.findViewById(R.id.missing_days)) + " "
                + text(widget.findViewById(R.id.days)) + " | " + text(widget.findViewById(R.id.date)));

        ExtensionData data = bindDashClock();
        System.out.println("DashClock: " + data.status() + " | " + data.expandedBody());
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The widget host: binds widgets, sends them APPWIDGET_UPDATE and runs the service it starts. */
    static View[] updateWidgets(int count) {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = i + 1;
            shadowOf(manager).bindAppWidgetId(ids[i], new ComponentName(app, WidgetProvider.class));
        }
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(app.getPackageName()).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        runStartedServices();
        View[] views = new View[count];
        for (int i = 0; i < count; i++) {
            views[i] = shadowOf(manager).getViewFor(ids[i]);
        }
        return views;
    }

    /** Runs each service that the app started, as Android would, and waits for their work. */
    private static void runStartedServices() {
        idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        }
        idle();
    }

    /** DashClock's part: binds the extension, initializes it with a host and asks for an update. */
    static ExtensionData bindDashClock() throws Exception {
        Intent bind = new Intent(DashClockExtension.ACTION_EXTENSION);
        DayOffDashClockExtension extension = Robolectric.buildService(DayOffDashClockExtension.class, bind).create().get();
        IExtension binder = IExtension.Stub.asInterface(extension.onBind(bind));
        ExtensionData[] published = new ExtensionData[1];
        binder.onInitialize(new IExtensionHost.Stub() {
            @Override
            public void publishUpdate(ExtensionData data) {
                published[0] = data;
            }

            @Override
            public void addWatchContentUris(String[] uris) {
            }

            @Override
            public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
            }

            @Override
            public void removeAllWatchContentUris() {
            }
        }, false);
        binder.onUpdate(DashClockExtension.UPDATE_REASON_INITIAL);
        idle();
        return published[0];
    }

    static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }
}
