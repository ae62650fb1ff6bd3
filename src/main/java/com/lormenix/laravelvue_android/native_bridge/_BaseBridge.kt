package com.lormenix.laravelvue_android.native_bridge

import android.app.Activity
import android.webkit.WebView
import org.json.JSONException

// 웹쪽에서 넘어온 javascript method 에 따른 처리 class 들의 base interface
interface _BaseBridge {

    fun getCmd():String
    @Throws(JSONException::class)
    fun startAction(activity: Activity?, webView: WebView?, data: String?, callback: String?);
}
