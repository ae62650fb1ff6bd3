/*
 * Handles "removeLoginToken" by deleting the preference under Const.PREF_KEY_LOGIN_TOKEN, the key
 * SaveLoginToken writes. No callback is involved.
 */
package com.lormenix.laravelvue_android.native_bridge

import android.app.Activity
import android.webkit.WebView
import com.lormenix.laravelvue_android.Const
import com.lormenix.laravelvue_android.util.PrefUtil

// 저장된 로그인 토큰정보 삭제
class RemoveLoginToken : _BaseBridge {
    override fun getCmd(): String {
        return "removeLoginToken"
    }

    override fun startAction(activity: Activity?, webView: WebView?, data: String?, callback: String?) {
        PrefUtil.getInstance(activity).remove(Const.PREF_KEY_LOGIN_TOKEN)
    }
}
