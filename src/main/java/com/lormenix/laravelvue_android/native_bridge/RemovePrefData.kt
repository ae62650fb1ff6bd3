/*
 * Handles "removePrefData" by removing the preference whose key is the raw data string. Null data
 * does nothing, and no callback is sent.
 */
package com.lormenix.laravelvue_android.native_bridge

import android.app.Activity
import android.webkit.WebView
import com.lormenix.laravelvue_android.util.PrefUtil

// 저장된 shared preference 키값을 삭제
class RemovePrefData : _BaseBridge {
    override fun getCmd(): String {
        return "removePrefData"
    }

    override fun startAction(activity: Activity?, webView: WebView?, data: String?, callback: String?) {

        if( data != null ) {
            PrefUtil.getInstance(activity).remove(data)
        }
    }
}
