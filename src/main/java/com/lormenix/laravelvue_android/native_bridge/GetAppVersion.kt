/*
 * Answers the "getAppVersion" command by reading this package's versionName and versionCode. Both
 * go to the named JavaScript callback as one JSON object. It runs only when activity, WebView and
 * callback are all non-null.
 */
package com.lormenix.laravelvue_android.native_bridge

import android.app.Activity
import android.content.pm.PackageManager
import android.webkit.WebView
import org.json.JSONException
import org.json.JSONObject

// 앱의 버전정보 리턴
class GetAppVersion : _BaseBridge {
    override fun getCmd(): String {
        return "getAppVersion"
    }

    @Throws(JSONException::class)
    override fun startAction(activity: Activity?, webView: WebView?, data: String?, callback: String?) {

        if( activity!= null && webView != null && callback != null ) {

            // Both values start empty, so if the package lookup throws, the callback still gets
            // {"versionName":"","versionCode":""}.
            var versionName = ""
            var versionCode = ""
            try {
                val pInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                versionName = pInfo.versionName
                versionCode = pInfo.versionCode.toString()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            val returnValue = JSONObject()
            returnValue.put("versionName", versionName)
            returnValue.put("versionCode", versionCode)

            activity.runOnUiThread {
                // With callback "cb" this loads e.g.
                // javascript:cb({"versionName":"1.2","versionCode":"5"}); and versionCode is a
                // string, not a number.
                webView.loadUrl("javascript:"+callback+"("+returnValue+");")
            }

        }
    }

}
