/*
 * Handles "hideprogress" by calling MainActivity.hideProgress on the UI thread. Unlike HideIntro,
 * only the activity type is checked, so no WebView is needed.
 */
package com.lormenix.laravelvue_android.native_bridge

import android.app.Activity
import android.webkit.WebView
import com.lormenix.laravelvue_android.MainActivity

// 가운데 progress bar 보여지는거 숨기기
class HideProgress : _BaseBridge {
    override fun getCmd(): String {
        return "hideprogress"
    }

    override fun startAction(activity: Activity?, webView: WebView?, data: String?, callback: String?) {

        (activity as? MainActivity)?.also { acti ->
            acti.runOnUiThread {
                acti.hideProgress()
            }
        }
    }
}
