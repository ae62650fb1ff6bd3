/*
 * Handles "locationstop" by calling MainActivity.stopLocationAction on the UI thread. Only the
 * activity type is checked, so the callback passed on may be null.
 */
package com.lormenix.laravelvue_android.native_bridge

import android.app.Activity
import android.webkit.WebView
import com.lormenix.laravelvue_android.MainActivity

// 위치 정보 받아오기를 중지
class LocationStopAction : _BaseBridge {
    override fun getCmd(): String {
        return "locationstop"
    }

    override fun startAction(activity: Activity?, webView: WebView?, data: String?, callback: String?) {

        if( activity!= null && activity is MainActivity   ) {
            // 위치정보 받아오기 중지
            activity.runOnUiThread {
                activity.stopLocationAction(callback)
            }
        }
    }
}
