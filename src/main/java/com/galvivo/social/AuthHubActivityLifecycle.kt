/*
 * Activity lifecycle hook that shows the dialog built by SocialDialog.loginHive when its activity
 * is created and reports the outcome to a dialog listener. The dialog callback and onDestroy each
 * report a JSON tagged with type auth through SocialHiveImpl.getSocialDialogResultJson, and each
 * clears the shared SocialHiveImpl.isAuthHubInProgress flag. Only the callback finishes the
 * activity. onDestroy reports a user-cancel result only when isCalledFinish() returns false.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

internal class AuthHubActivityLifecycle(
    private val jsonData: JSONObject?,
    private val listener: SocialHive.ShowPeppermintDialogListener
) : OnActivityLifecycle() {

    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var socialDialog: SocialDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        socialDialog = SocialDialog.loginHive(
            activity, SocialHiveImpl.isClear,
            object : SocialHive.ShowHiveDialogDataListener {
                override fun onShowHiveDialogWithData(
                    result: ResultAPI,
                    jsonData: JSONObject?
                ) {
                    var jsonItem = JSONObject()
                    // This jsonData is the callback parameter, not the constructor field. When it
                    // is non-null it is tagged and reported as is. Because run is inline, the
                    // return leaves onShowHiveDialogWithData and skips the fallback below.
                    jsonData?.run {
                        put("type", "auth")
                        listener.onPeppermintDialog(
                            result,
                            SocialHiveImpl.getSocialDialogResultJson(result, this)
                        )

                        SocialHiveImpl.isAuthHubInProgress = false
                        activity.finish()
                        return
                    }

                    try {
                        jsonItem.put("type", "auth")

                    } catch (e: Exception) {
                        LoggerImpl.i("authHub, socialDialog onShowHiveDialogWithData(HIVE) exception : $e")
                    }

                    listener.onPeppermintDialog(result, SocialHiveImpl.getSocialDialogResultJson(result, jsonItem))

                    SocialHiveImpl.isAuthHubInProgress = false
                    activity.finish()
                }
            }
        )

        // Extra post data, when given, goes with show().
        socialDialog.show(jsonData)
    }

    override fun onDestroy(activity: Activity) {
        var jsonItem = JSONObject()
        try {
            jsonItem.put("type", "auth")
        } catch (e: Exception) {
            LoggerImpl.i("authHub, socialDialog onShowHiveDialogWithData(HIVE) onDestroy exception : $e")
        }
        SocialHiveImpl.isAuthHubInProgress = false

        val result = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialHIVESocialDialogClosed, "User Cancel")

        // The cancel result is sent only when isCalledFinish() is false. The dialog callback calls
        // activity.finish() right after reporting its own result.
        if (!isCalledFinish()) {
            listener.onPeppermintDialog(result, SocialHiveImpl.getSocialDialogResultJson(result, jsonItem))
        }

        super.onDestroy(activity)
    }

}
