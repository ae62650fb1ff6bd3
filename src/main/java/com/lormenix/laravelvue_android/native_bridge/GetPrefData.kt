/*
 * Answers "getPrefData" by using the raw data string as the preference key. The stored value goes
 * to the JavaScript callback as a quoted string literal.
 */
package com.lormenix.laravelvue_android.native_bridge

import android.app.Activity
import android.webkit.WebView
import com.lormenix.laravelvue_android.util.PrefUtil
import org.json.JSONObject

// shared preference -> 저장된 데이타 불러오기
class GetPrefData : _BaseBridge {

    override fun getCmd(): String {
        return "getPrefData"
    }

    override fun startAction(activity: Activity?, webView: WebView?, data: String?, callback: String?) {
        try {
            val prefKey: String? = data
            // The "" default means a missing key still calls the callback, with an empty string as
            // its argument.
            var prefValue  = PrefUtil.getInstance(activity).getString(prefKey,"")

            if( activity!= null && webView != null && callback != null ) {
                activity.runOnUiThread {
                    // 값을 자바스크립트 문자열 리터럴로 이스케이프해서 전달
                    webView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(prefValue) + ");")
                }
            }

        } catch (e: Exception) {

        }
    }

}
