/*
 * Keeps a Bluetooth LE scan running in a foreground service and turns sightings of beacons whose
 * UUID is in Const.BEACON_UUIDS into attendance POSTs. Scan results reach scanCallback and are
 * parsed into BeaconData. onBeacon then checks them against the per-beacon set and hands new or
 * stale sightings to sendAttendance, which queues the request on the shared SeqComUtil queue. The
 * scan starts in onCreate and is stopped in onDestroy with the same callback object, which is why
 * the callback is kept in a field.
 */
package com.lormenix.laravelvue_android

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import com.belvivo.util.HTTPComRequest
import com.belvivo.util.Logger
import com.belvivo.util.SeqComUtil
import com.lormenix.laravelvue_android.util.AppUtil
import com.lormenix.laravelvue_android.util.BeaconData
import com.lormenix.laravelvue_android.util.PrefUtil

// 비콘을 스캔해서 출석 정보를 서버로 보내는 서비스
class TrackingService : Service() {
    private val TAG = this.javaClass.simpleName

    companion object {
        // AppReceiver 가 깨우는 간격과 같은 20분
        private const val REPORT_INTERVAL = 20 * 60 * 1000L

        /**
         * Matches by class name against every running service that ActivityManager reports;
         * Int.MAX_VALUE puts no cap on how many are listed.
         */
        fun isServiceRunning(context: Context): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == TrackingService::class.java.name }
        }
    }

    // address 로 구분되는 비콘별 마지막 전송 정보
    private val beacons = HashSet<BeaconData>()

    private val scanCallback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
        val beacon = BeaconData.parsingBeaconData(device, rssi, scanRecord)
        // UUIDs are compared ignoring case, and a record that does not parse comes back null and
        // is dropped.
        if (beacon != null && Const.BEACON_UUIDS.any { it.equals(beacon.uuid, true) }) {
            onBeacon(beacon)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        BluetoothAdapter.getDefaultAdapter()?.startLeScan(scanCallback)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(NotificationChannel(TAG, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(this, TAG)
        } else {
            Notification.Builder(this)
        }
        // On O and later a notification must belong to a channel, created just above with the
        // class name as its id; startForeground with id 1 keeps the service in the foreground
        // while it scans.
        startForeground(1, builder.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
            .setContentTitle(getString(R.string.app_name)).build())
        // Scanning is started in onCreate, not here, so further start commands do not register a
        // second callback.
        return START_STICKY
    }

    override fun onDestroy() {
        BluetoothAdapter.getDefaultAdapter()?.stopLeScan(scanCallback)
        super.onDestroy()
    }

    /**
     * Synchronized so that the lookup, the add or update and the decision to send happen as one
     * step per instance. With a kept parsingTime of 0, a sighting at 600000 returns early, one at
     * 1200000 replaces the kept data and is sent, and later sightings are measured from 1200000.
     */
    @Synchronized
    private fun onBeacon(beacon: BeaconData) {
        val kept = beacons.find { it == beacon }
        if (kept == null) {
            beacons.add(beacon)
        } else if (beacon.parsingTime - kept.parsingTime >= REPORT_INTERVAL) {
            kept.setBeaconData(beacon)
        } else {
            return
        }
        sendAttendance(beacon)
    }

    private fun sendAttendance(beacon: BeaconData) {
        val token = PrefUtil.getInstance(this).getString(Const.PREF_KEY_LOGIN_TOKEN, "")
        // An absent or empty login token means nothing is queued.
        if (token.isNullOrEmpty()) return

        val params = hashMapOf(
            "token" to token,
            "device_uuid" to AppUtil.getDeviceUuid(this),
            "uuid" to beacon.uuid,
            "major" to beacon.major.toString(),
            "minor" to beacon.minor.toString()
        )
        SeqComUtil.getInstance().addCommand(object : HTTPComRequest(this, ComRequestType.POST, Const.API_ATTENDANCE, params) {
            override fun onSuccess(result: SeqComUtil.ComResult) {
                Logger.i(this@TrackingService, TAG, "attendance ${result.resultState}")
            }
        })
    }
}
