/*
 * Checks the broadcast receiver under Robolectric: which broadcasts set its two wake alarms, what
 * happens when one fires, and when TrackingService is started. Broadcasts go through the
 * application and the main looper is idled, so onReceive has run before alarms and started
 * services are read.
 */
package com.lormenix.laravelvue_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AppReceiverTest {

    private Application app;
    private AlarmManager alarmManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    @Test
    public void bootSetsTheNextWakeTheServiceCheckAndStartsTracking() {
        long before = System.currentTimeMillis();
        broadcast(Intent.ACTION_BOOT_COMPLETED);

        List<ScheduledAlarm> alarms = alarms();
        // Boot leaves exactly two alarms, and both carry ACTION_SLEEP_CONTROL, read through the
        // Kotlin companion getter.
        assertEquals(2, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            assertEquals(AppReceiver.Companion.getACTION_SLEEP_CONTROL(),
                    shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        Calendar wake = Calendar.getInstance();
        wake.setTimeInMillis(alarms.get(0).getTriggerAtMs());
        // The first alarm falls on a 20-minute boundary with zero seconds, so a broadcast at
        // 10:07:30 gives 10:20:00. The bounds accept a boundary from one minute before the
        // broadcast up to an hour after it.
        assertTrue(wake.get(Calendar.MINUTE) % 20 == 0 && wake.get(Calendar.SECOND) == 0);
        assertTrue(wake.getTimeInMillis() > before - 60_000 && wake.getTimeInMillis() <= before + 60 * 60_000);
        assertTrue(alarms.get(1).getTriggerAtMs() >= before + 2 * 3600_000L);

        assertEquals(TrackingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theSleepControlAlarmWakesTheReceiverAgain() {
        broadcast(Intent.ACTION_POWER_CONNECTED);
        shadowOf(app).clearStartedServices();
        // Index 1 is the alarm that the boot test expects two hours or more ahead. Clearing
        // started services first lets the later assertion see only the start caused by firing it.
        ScheduledAlarm check = alarms().get(1);

        shadowOf(alarmManager).fireAlarm(check);
        shadowOf(Looper.getMainLooper()).idle();
        // The count is still two after the receiver runs again, so rescheduling leaves no extra
        // alarms.
        assertEquals(2, alarms().size());
        assertEquals(TrackingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void nothingForOtherActionsAndNoStartWhileTrackingRuns() {
        // onReceive is called directly so that an unrelated action and a null intent reach it with
        // no intent filter in between.
        new AppReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        new AppReceiver().onReceive(app, null);
        assertTrue(alarms().isEmpty());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TrackingService.class);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Listing the service as running makes isServiceRunning true, so power disconnect still
        // sets both alarms but starts nothing.
        shadowOf(activityManager).setServices(Collections.singletonList(running));
        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals(2, alarms().size());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
