/*
 * Handles the "exitApp" command by finishing the MainActivity on the UI thread. Nothing happens
 * unless the activity is a MainActivity and a WebView was passed.
 */
package com.lormenix.laravelvue_android.native_bridge

import android.app.Activity
import android.webkit.WebView
import com.lormenix.laravelvue_android.MainActivity

// 앱 종료
class ExitApp : _BaseBridge {
    override fun getCmd(): String {
        return "exitApp"
    }

    override fun startAction(activity: Activity?, webView: WebView?, data: String?, callback: String?) {

        (activity as? MainActivity)?.also { acti ->
            webView?.also {
                acti.runOnUiThread {
                    acti.finish()
                }
            }
        }

    }
}
