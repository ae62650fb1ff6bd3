/*
 * Handles "statusBarChange" by reading a "color" string and an optional "opacity" string from the
 * JSON data. Both are passed to MainActivity.statusChange on the UI thread.
 */
package com.lormenix.laravelvue_android.native_bridge

import android.app.Activity
import android.webkit.WebView
import com.lormenix.laravelvue_android.MainActivity
import org.json.JSONObject

// status bar 색상 변경 메세지
class StatusBarChange : _BaseBridge {
    override fun getCmd(): String {
        return "statusBarChange"
    }

    override fun startAction(activity: Activity?, webView: WebView?, data: String?, callback: String?) {

        if( activity!= null && activity is MainActivity ) {
            // Malformed data or a missing "color" field throws and is dropped without any log or
            // callback.
            try {
                // 웹에서 param 로 받아온 정보
                val jsonDataIn = JSONObject(data)
                val bgColor = jsonDataIn.getString("color")
                // Opacity defaults to "1.0" when the field is absent, and it is passed on as a
                // string without parsing.
                var opacity = "1.0"
                if (jsonDataIn.has("opacity")) {
                    opacity = jsonDataIn.getString("opacity")
                }

                if( bgColor != null ) {
                    activity.runOnUiThread {
                        activity.statusChange(bgColor, opacity)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}
