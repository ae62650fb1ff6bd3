/*
 * Reschedules itself on boot, on power plug and unplug, and on its own sleep-control broadcast,
 * and makes sure TrackingService is started. Each handled broadcast runs setNextWake, which sets a
 * wake-up alarm for the next :20, :40 or :00 slot and a second alarm two hours ahead. Both alarms
 * send ACTION_SLEEP_CONTROL back to this receiver, so every alarm that fires sets the next ones
 * and the cycle keeps going.
 */
package com.lormenix.laravelvue_android

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import java.util.Calendar

class AppReceiver : BroadcastReceiver() {
    private val TAG = this.javaClass.simpleName

    companion object {
        /**
         * Custom action carried by both alarms' intents, so each alarm is delivered back to
         * onReceive.
         */
        val ACTION_SLEEP_CONTROL = "com.lormenix.laravelvue_android.receiver.SleepControl"
    }

    @SuppressLint("WrongConstant")
    override fun onReceive(context: Context, intent: Intent?) {
        try {
            // With no intent there is no action to dispatch, so the alarm chain is not renewed
            // here.
            if (intent == null) return

            // The `?: return` inside the template exits before logging when the action is null.
            Log.e(TAG, "onReceive = ${intent.action ?: return}")

            // Actions other than these four are logged and then ignored.
            when (intent.action) {
                ACTION_SLEEP_CONTROL,
                Intent.ACTION_BOOT_COMPLETED,
                Intent.ACTION_POWER_CONNECTED,
                Intent.ACTION_POWER_DISCONNECTED -> {
                    setNextWake(context)
                }
            }
        } catch (ex: Exception) {
            // Any exception is logged and dropped, so the broadcast still finishes, but no alarm
            // is set for that event.
            Log.e(TAG, "onReceive failed", ex)
        }
    }

    private fun setNextWake(context: Context) {
        Log.e(TAG, "setNextWake")
        // Seconds and milliseconds are cleared so the alarm falls exactly on the chosen minute.
        val now = Calendar.getInstance().apply {
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val minute = now.get(Calendar.MINUTE)

        when {
            // Examples: 12:05 gives 12:20, 12:10 gives 12:40 because the boundary is strict, and
            // 12:45 gives 13:00.
            minute < 10 -> {
                // 20 minute
                now.apply {
                    set(Calendar.MINUTE, 20)
                }
            }
            minute < 30 -> {
                // 40 minute
                now.apply {
                    set(Calendar.MINUTE, 40)
                }
            }
            else -> {
                // next hour, 00 minute
                now.apply {
                    // Adding to the hour carries into the date, so 23:50 becomes 00:00 on the next
                    // day.
                    add(Calendar.HOUR, 1)
                    set(Calendar.MINUTE, 0)
                }
            }
        }

        // Request code 10102 keeps this alarm apart from the two-hour one (10000), even though
        // both use the same action.
        val servicePendingIntent = PendingIntent.getBroadcast(context, 10102, Intent(ACTION_SLEEP_CONTROL), 0)
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).apply {
            // Clears any earlier alarm with the same request code, so only one slot alarm is
            // pending at a time.
            cancel(servicePendingIntent)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and later, setAndAllowWhileIdle lets the alarm fire while the device
                // is in Doze.
                setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, now.timeInMillis, servicePendingIntent)
            }else{
                set(AlarmManager.RTC_WAKEUP, now.timeInMillis, servicePendingIntent)
            }
        }

        // The service is started only when TrackingService.isServiceRunning reports it stopped,
        // which avoids sending another start.
        if (!TrackingService.isServiceRunning(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(Intent(context, TrackingService::class.java))
            } else {
                context.startService(Intent(context, TrackingService::class.java))
            }
        }

        // Called on every pass, so the two-hour alarm keeps moving later.
        setServiceRunAlarm(context);
    }

    /**
     * 2시간 후에 알람을 걸어 서비스 실행 상태를 다시 확인한다
     */
    private fun setServiceRunAlarm(context : Context){
        // Example: a call at 10:00 sets the alarm for 12:00. A slot alarm firing sooner reruns
        // setNextWake, which pushes it back again.
        val alarmTime = System.currentTimeMillis() + 2 * AlarmManager.INTERVAL_HOUR
        val servicePendingIntent = PendingIntent.getBroadcast(context, 10000, Intent(
            ACTION_SLEEP_CONTROL),0)

        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).apply {
            cancel(servicePendingIntent)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    alarmTime,
                    servicePendingIntent
                )
            } else {
                set(
                    AlarmManager.RTC_WAKEUP,
                    alarmTime,
                    servicePendingIntent
                )
            }
        }
    }
}
