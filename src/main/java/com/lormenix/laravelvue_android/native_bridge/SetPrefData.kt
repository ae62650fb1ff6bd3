/*
 * Handles "setPrefData": the data string must be a JSON object with "key" and "value" fields, and
 * the value is stored under that key.
 */
package com.lormenix.laravelvue_android.native_bridge

import android.app.Activity
import android.webkit.WebView
import com.lormenix.laravelvue_android.util.PrefUtil
import org.json.JSONObject

// shared preference -> 데이타 저장하기
class SetPrefData : _BaseBridge {
    override fun getCmd(): String {
        return "setPrefData"
    }

    override fun startAction(activity: Activity?, webView: WebView?, data: String?, callback: String?) {
        try {


            // Malformed data or a missing "key" or "value" field throws and is only logged, so
            // nothing is stored.
            val jsonDataIn = JSONObject(data)

            val prefKey: String = jsonDataIn.getString("key")
            val prefValue = jsonDataIn.getString("value")

            PrefUtil.getInstance(activity).put(prefKey, prefValue)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
