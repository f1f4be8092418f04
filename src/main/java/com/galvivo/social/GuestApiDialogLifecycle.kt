/*
 * Shows a SocialDialog for a URL while a host activity lives: onCreate builds and shows it, the
 * dialog's result is reshaped by SocialHiveImpl.getSocialDialogResultJson and handed to the
 * caller's listener before the activity is finished, and onDestroy closes the dialog.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

class GuestApiDialogLifecycle(
    private val url: String,
    private val listener: SocialHive.ShowHiveDialogDataListener
) : OnActivityLifecycle() {

    /**
     * Set only in onCreate; reading it before then, as an onDestroy without a prior onCreate
     * would, throws UninitializedPropertyAccessException.
     */
    lateinit var dialog: SocialDialog
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        val theme: Int
        if (SocialHiveImpl.isClear) {
            LoggerImpl.i("showGuestApiDialog, socialDialog, theme change to Theme_Translucent_NoTitleBar_Fullscreen")
            theme = android.R.style.Theme_Translucent_NoTitleBar // 투명 dialog 의 theme을 설정하는 과정
        } else {
            theme = android.R.style.Theme_Black_NoTitleBar
        }
        dialog = SocialDialog(activity, url, false,
            SocialHiveImpl.isClear, object : SocialHive.ShowHiveDialogDataListener {
                override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                    listener.onShowHiveDialogWithData(result, SocialHiveImpl.getSocialDialogResultJson(result, jsonData))
                    activity.finish()
                }
            })
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // Dismiss runs before super.onDestroy and is skipped while the inherited isCalledFinish
        // flag is true.
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
