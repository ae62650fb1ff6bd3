/*
 * Runs the app's start-up once and prints what happened instead of asserting it. The activity is
 * set up from the launcher intent, a boot broadcast is delivered and the main looper drained so
 * the receiver runs, and then each scheduled alarm and the first started service are printed. If a
 * service start was recorded, TrackingService is built from that intent and started, so its scan
 * registration can be counted.
 */
package com.lormenix.laravelvue_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The app's start under Robolectric, its host here: the launcher opens MainActivity, the device
 * boots, and the service that the app asks for is started. No test: Surefire's default run leaves
 * it out; the README runs it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        System.out.println("Loaded URL: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("User agent: " + webView.getSettings().getUserAgentString());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so it must be idled before alarms and
        // started services are read.
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            System.out.println("Alarm set: " + new java.util.Date(alarm.getTriggerAtMs()) + " for " + shadowOf(alarm.operation).getSavedIntent().getAction());
        }

        // getNextStartedService takes the earliest recorded start intent, or null when none was
        // made.
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("Service started: " + (service == null ? "none" : service.getComponent().getClassName()));
        if (service != null) {
            Robolectric.buildService(TrackingService.class, service).create().startCommand(0, 1);
            // Prints how many LE scan callbacks the default adapter holds; the service's onCreate
            // registers one.
            System.out.println("TrackingService scanning: " + shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size() + " callback");
        }
    }
}
