package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

/**
 * Hosts the logout dialog for logoutHub. Like authHub, every exit reports to the listener once
 * (tagged "logout") and clears isAuthHubInProgress; closing the activity otherwise is a user cancel.
 */
internal class LogoutHubCallback(private val listener: SocialHive.ShowPeppermintDialogListener) : OnActivityLifecycle() {

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        SocialDialog.logoutHive(activity, object : SocialHive.ShowHiveDialogDataListener {
            override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                report(result, jsonData)
                activity.finish()
            }
        }).show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish()) {
            report(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialHIVESocialDialogClosed, "User Cancel"), null)
        }
        super.onDestroy(activity)
    }

    private fun report(result: ResultAPI, jsonData: JSONObject?) {
        SocialHiveImpl.isAuthHubInProgress = false
        val jsonItem = (jsonData ?: JSONObject()).put("type", "logout")
        listener.onPeppermintDialog(result, SocialHiveImpl.getSocialDialogResultJson(result, jsonItem))
    }
}
