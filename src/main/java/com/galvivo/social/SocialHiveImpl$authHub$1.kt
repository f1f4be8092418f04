package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

/**
 * Hosts the login dialog for authHub. Every exit reports to the listener once and clears
 * isAuthHubInProgress.
 */
internal class AuthHubActivityLifecycle(
    private val loginType: SocialHiveImpl.AuthLoginWebviewType,
    private val jsonData: JSONObject?,
    private val listener: SocialHive.ShowPeppermintDialogListener
) : OnActivityLifecycle() {

    lateinit var socialDialog: SocialDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        when (loginType) {
            SocialHiveImpl.AuthLoginWebviewType.PGS -> {
                // PGS results are tagged "pgs/signup". Every other login type uses the Hive dialog
                // and is tagged "auth".
                socialDialog = SocialDialog
                    .loginPGS(activity, object : SocialHive.ShowHiveDialogDataListener {
                        override fun onShowHiveDialogWithData(
                            result: ResultAPI,
                            jsonData: JSONObject?
                        ) {
                            var jsonItem = JSONObject()
                            // A non-null payload is tagged in place and forwarded. The return
                            // skips the fallback below, so the listener is not called twice.
                            jsonData?.run {
                                put("type", "pgs/signup")
                                listener.onPeppermintDialog(
                                    result,
                                    SocialHiveImpl.getSocialDialogResultJson(result, this)
                                )

                                SocialHiveImpl.isAuthHubInProgress = false
                                activity.finish()
                                return
                            }

                            try {
                                // With no payload, a new object carrying only the type is reported
                                // instead.
                                jsonItem.put("type", "pgs/signup")

                            } catch (e: Exception) {
                                LoggerImpl.i("authHub, socialDialog onShowHiveDialogWithData(PGS) exception : $e")
                            }

                            listener.onPeppermintDialog(result, SocialHiveImpl.getSocialDialogResultJson(result, jsonItem))

                            SocialHiveImpl.isAuthHubInProgress = false
                            activity.finish()
                        }
                    })
            }
            else -> {
                // When isClear is set the dialog gets a translucent theme, otherwise an opaque
                // black one.
                val theme = if (SocialHiveImpl.isClear) {
                    LoggerImpl.i("authHub, socialDialog, theme change to Theme_Translucent_NoTitleBar_Fullscreen")
                    android.R.style.Theme_Translucent_NoTitleBar
                } else {
                    android.R.style.Theme_Black_NoTitleBar
                }

                socialDialog = SocialDialog.loginHive(
                    activity, theme, SocialHiveImpl.isClear,
                    object : SocialHive.ShowHiveDialogDataListener {
                        override fun onShowHiveDialogWithData(
                            result: ResultAPI,
                            jsonData: JSONObject?
                        ) {
                            var jsonItem = JSONObject()
                            // Same single-report rule as the PGS branch.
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
            }
        }

        // Extra post data is attached only when given, and before show().
        jsonData?.let {
            socialDialog.setAdditionalPostData(it)
        }

        socialDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        var jsonItem = JSONObject()
        try {
            jsonItem.put("type", "auth")
        } catch (e: Exception) {
            LoggerImpl.i("authHub, socialDialog onShowHiveDialogWithData(HIVE) onDestroy exception : $e")
        }
        SocialHiveImpl.isAuthHubInProgress = false

        // Closing the activity any other way counts as a user cancel.
        val result = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialHIVESocialDialogClosed, "User Cancel")

        // The dialog callbacks finish the activity after reporting, so the cancel is sent only
        // when isCalledFinish() is false.
        if (!isCalledFinish()) {
            listener.onPeppermintDialog(result, SocialHiveImpl.getSocialDialogResultJson(result, jsonItem))
        }

        super.onDestroy(activity)
    }

}
