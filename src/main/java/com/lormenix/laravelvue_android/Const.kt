/*
 * Holds app-wide values: server URLs built from ROOT_URL, the preference key for the login token,
 * the list of beacon UUIDs, and the array of bridge handler instances. Everything is created once,
 * when Const is first accessed, so every reader shares the same values and bridge objects.
 */
package com.lormenix.laravelvue_android

import com.lormenix.laravelvue_android.native_bridge.ExitApp
import com.lormenix.laravelvue_android.native_bridge.GetAppVersion
import com.lormenix.laravelvue_android.native_bridge.GetPrefData
import com.lormenix.laravelvue_android.native_bridge.GoUpdatePage
import com.lormenix.laravelvue_android.native_bridge.HideIntro
import com.lormenix.laravelvue_android.native_bridge.HideProgress
import com.lormenix.laravelvue_android.native_bridge.LocationLastAction
import com.lormenix.laravelvue_android.native_bridge.LocationStartAction
import com.lormenix.laravelvue_android.native_bridge.LocationStopAction
import com.lormenix.laravelvue_android.native_bridge.RemoveLoginToken
import com.lormenix.laravelvue_android.native_bridge.RemovePrefData
import com.lormenix.laravelvue_android.native_bridge.SaveLoginToken
import com.lormenix.laravelvue_android.native_bridge.SetPrefData
import com.lormenix.laravelvue_android.native_bridge.ShareCenterUrl
import com.lormenix.laravelvue_android.native_bridge.ShowProgress
import com.lormenix.laravelvue_android.native_bridge.StatusBarChange
import com.lormenix.laravelvue_android.native_bridge._BaseBridge

object Const {
    /**
     * Replaced in init by a value built from ROOT_URL. The literal is overwritten at startup.
     */
    var HYBRID_WEB_LINK = "http://hybrid-host.example/login/"
    var API_ATTENDANCE_INFO = "http://hybrid-host.example/api/admin/attendance/infomation"
    var API_ATTENDANCE = "http://hybrid-host.example/api/admin/attendance"
    /**
     * The key string is the same as the constant's name.
     */
    val PREF_KEY_LOGIN_TOKEN = "PREF_KEY_LOGIN_TOKEN"
    val ROOT_URL = "http://hybrid-host.example"
    /**
     * Kotlin runs initializers and init blocks in source order. ROOT_URL is declared above this
     * block, so it is already set here. If this block moved above ROOT_URL, the URLs would be
     * built before ROOT_URL had a value.
     */
    init {
        HYBRID_WEB_LINK = "$ROOT_URL/login/"
        API_ATTENDANCE_INFO = "${ROOT_URL}/api/admin/attendance/infomation"
        API_ATTENDANCE = "${ROOT_URL}/api/admin/attendance"
    }

    /**
     * Holds one UUID string.
     */
    val BEACON_UUIDS = arrayOf("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0")

    /**
     * Each handler is constructed once, when Const is first accessed. The element type allows
     * null, although every entry here is non-null.
     */
    var APP_BRIDGE_LIST : Array<_BaseBridge?> = arrayOf(
        GetPrefData(),
        RemoveLoginToken(),
        RemovePrefData(),
        SaveLoginToken(),
        SetPrefData(),
        StatusBarChange(),
        HideIntro(),
        GetAppVersion(),
        GoUpdatePage(),
        ExitApp(),
        ShowProgress(),
        HideProgress(),
        ShareCenterUrl(),
        LocationLastAction(),
        LocationStartAction(),
        LocationStopAction()
    )
}
