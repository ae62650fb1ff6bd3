/*
 * Bridge command goUpdatePage opens an ACTION_VIEW intent for the store's details page of the
 * running app's own package; with a null activity nothing happens.
 */
package com.lormenix.laravelvue_android.native_bridge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView

// 스토어의 앱 업데이트 페이지로 이동
class GoUpdatePage : _BaseBridge {
    override fun getCmd(): String {
        return "goUpdatePage"
    }

    override fun startAction(activity: Activity?, webView: WebView?, data: String?, callback: String?) {

        activity?.also { acti ->
            acti.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + acti.packageName)))
        }
    }
}
