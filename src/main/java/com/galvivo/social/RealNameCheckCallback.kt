package com.galvivo.social

import android.app.Activity
import org.json.JSONObject

/**
 * The real-name popup's answer: retry runs the dialog's real-name check again, exit closes the
 * dialog. Either way the activity hosting the popup is finished first.
 */
internal class RealNameCheckCallback(
    private val dialog: SocialDialog,
    private val activity: Activity,
    private val optionJsonData: JSONObject
) : CheckNamePopupDialog.CheckNameListener {
    override fun onRetry() {
        activity.finish()
        dialog.handleSocialRequestCheckRealNameScheme(optionJsonData)
    }

    override fun onExit() {
        activity.finish()
        dialog.dismiss()
    }
}
