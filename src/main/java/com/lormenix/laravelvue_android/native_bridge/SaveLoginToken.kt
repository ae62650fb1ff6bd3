/*
 * Handles "saveLoginToken" by storing the raw data string under Const.PREF_KEY_LOGIN_TOKEN, where
 * RemoveLoginToken deletes it. Null data is ignored, and no callback is sent.
 */
package com.lormenix.laravelvue_android.native_bridge

import android.app.Activity
import android.webkit.WebView
import com.lormenix.laravelvue_android.Const
import com.lormenix.laravelvue_android.util.PrefUtil

// 파라미터로 받은 로그인 토큰정보 값을 preference 에 저장
class SaveLoginToken : _BaseBridge {

    override fun getCmd(): String {
        return "saveLoginToken"
    }

    override fun startAction(activity: Activity?, webView: WebView?, data: String?, callback: String?) {
        if( data != null ) {
            PrefUtil.getInstance(activity).put(Const.PREF_KEY_LOGIN_TOKEN, data)
        }
    }
}
