/*
 * Handles "shareCenterUrl" by building a plain-text message from the JSON fields infoType,
 * infoText and infoId. It then opens the system chooser so the user can send the message through
 * another app. The message starts with the app label in brackets and ends with a link under
 * Const.HYBRID_WEB_LINK.
 */
package com.lormenix.laravelvue_android.native_bridge

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.webkit.WebView
import com.lormenix.laravelvue_android.Const
import org.json.JSONObject

// 행사 ( center ) 관련 URL 을  다른 앱 (카카오톡, 문자 등등..) 을 이용해서 공유하기
class ShareCenterUrl : _BaseBridge {
    override fun getCmd(): String {
        return "shareCenterUrl"
    }

    override fun startAction(activity: Activity?, webView: WebView?, data: String?, callback: String?) {

        try {
            // 웹에서 param 로 받아온 정보
            val jsonDataIn = JSONObject(data)

            val infoType = jsonDataIn.getString("infoType")
            val infoText = jsonDataIn.getString("infoText")
            val infoId = jsonDataIn.getString("infoId")

            val applicationInfo: ApplicationInfo = activity!!.applicationInfo
            val stringId: Int = applicationInfo.labelRes
            // A labelRes of 0 means the label has no string resource, so the raw nonLocalizedLabel
            // is used instead.
            val appLabel: String = if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else activity.getString(stringId)

            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND

                // Only infoType "center" links to the center main page by center_id. Any other
                // type links to the detail page, e.g. infoId 7 gives
                // .../center/detail?programs_id=7.
                if( infoType == "center") {
                    putExtra(Intent.EXTRA_TEXT, "[$appLabel] $infoText 정보보기 \n${Const.HYBRID_WEB_LINK}/center/main?center_id=${infoId}")
                } else {
                    putExtra(Intent.EXTRA_TEXT, "[$appLabel] $infoText 정보보기 \n${Const.HYBRID_WEB_LINK}/center/detail?programs_id=${infoId}")
                }

                type = "text/plain"
            }
            val shareIntent = Intent.createChooser(sendIntent, "친구와 함께 보기")
            activity.startActivity(shareIntent)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
