/*
 * Handles "locationstart" by passing the callback name to MainActivity.startLocationAction on the
 * UI thread. Activity, WebView and callback must all be present, and the data argument is ignored.
 */
package com.lormenix.laravelvue_android.native_bridge

import android.app.Activity
import android.webkit.WebView
import com.lormenix.laravelvue_android.MainActivity

// 위치정보 가져오기 액션
class LocationStartAction : _BaseBridge {
    override fun getCmd(): String {
        return "locationstart"
    }

    override fun startAction(activity: Activity?, webView: WebView?, data: String?, callback: String?) {

        if( activity!= null && activity is MainActivity && webView != null && callback != null ) {
            /** 위치 정보 받아오기 시작 */
            activity.runOnUiThread {
                activity.startLocationAction(callback)
            }
        }
    }
}
