/*
 * Handles "hideIntro" by calling MainActivity.introHideAnimation on the UI thread. The call is
 * skipped when the activity is not a MainActivity or no WebView was passed.
 */
package com.lormenix.laravelvue_android.native_bridge

import android.app.Activity
import android.webkit.WebView
import com.lormenix.laravelvue_android.MainActivity

// 인트로 Lottie 애니매이션 화면 숨기기
class HideIntro : _BaseBridge {
    override fun getCmd(): String {
        return "hideIntro"
    }

    override fun startAction(activity: Activity?, webView: WebView?, data: String?, callback: String?) {

        (activity as? MainActivity)?.also { acti ->
            webView?.also {
                acti.runOnUiThread {
                    acti.introHideAnimation()
                }
            }
        }
    }
}
