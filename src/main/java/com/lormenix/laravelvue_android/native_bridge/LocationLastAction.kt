/*
 * Handles "locationlast", which needs a MainActivity, a WebView and a callback. On the UI thread
 * it asks the activity for its last location and returns longitude and latitude to the JavaScript
 * callback as JSON.
 */
package com.lormenix.laravelvue_android.native_bridge

import android.app.Activity
import android.webkit.WebView
import com.lormenix.laravelvue_android.MainActivity
import org.json.JSONObject

// 마지막 가져온 위치정보 좌표
class LocationLastAction : _BaseBridge {
    override fun getCmd(): String {
        return "locationlast"
    }

    override fun startAction(activity: Activity?, webView: WebView?, data: String?, callback: String?) {

        if( activity!= null && activity is MainActivity && webView != null && callback != null ) {
            /** 마지막 위치 정보를 가져오기 */
            activity.runOnUiThread {
                activity.lastLocation()

                // The activity's longitude and latitude fields are read right after lastLocation()
                // returns, in the same UI-thread block.
                val returnValue = JSONObject()
                returnValue.put("longitude", activity.longitude) //경도
                returnValue.put("latitude", activity.latitude) //위도

                activity.runOnUiThread {
                    webView.loadUrl("javascript:" + callback + "(" + returnValue.toString() + ");")
                }
            }
        }
    }
}
