/*
 * Handles the reply to the maintenance-notice request and reports a ResultAPI to the caller's
 * maintenance listener, always posted to the main thread. A failed request, a failed server
 * response and a notice whose notice_show is not 1 each report straight away. When a notice must
 * be handled, its fields and any extra buttons are built into a MaintenanceModel. With isShow set,
 * the app-update flow runs first, and only if it reports that nothing was shown is a
 * MaintenanceDialog hosted in a launched HiveUiActivity. That activity's lifecycle callbacks own
 * the dialog, and the way the dialog is dismissed decides the result.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.protocol.activeuser.GetNotice
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.auth.MaintenanceDialog.MaintenanceActionType
import com.galvivo.auth.MaintenanceDialog.MaintenanceExtraButton
import com.galvivo.auth.MaintenanceDialog.MaintenanceModel
import com.galvivo.authv4.appupdate.AppUpdate
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONArray

internal class CheckMaintenanceCallback(
        private val isShow: Boolean,
        private val fApiName: String,
        private val authMaintenanceListener: Auth.AuthMaintenanceListener
) : (GetNotice, Auth.AuthMaintenanceInfo?) -> Unit {

    /**
     * Reached once the notice request completes; authMaintenanceInfo is passed through to the
     * listener only on the paths where a notice is handled.
     */
    override fun invoke(noticeImpl: GetNotice, authMaintenanceInfo: Auth.AuthMaintenanceInfo?) {
        // Track: メンテナンス呼び出し
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.SERVER_MAINTENANCE_POPUP)

        // This outer check is on the request itself; the next check is the server's own status
        // inside a response that did arrive.
        if (noticeImpl.response.result.isSuccess) {
            if (noticeImpl.response.isSuccess) {
                // Only the value 1 means a notice must be handled; any other value ends in success
                // with null maintenance info.
                if (noticeImpl.response.notice_show == 1) {
                    val actionValue = noticeImpl.response.notice_action
                    // Codes 1, 2 and 3 map to OPEN_URL, EXIT and DONE; any other code, for example
                    // 0 or 7, falls back to EXIT.
                    val action = when (actionValue) {
                        1 -> MaintenanceActionType.OPEN_URL
                        2 -> MaintenanceActionType.EXIT
                        3 -> MaintenanceActionType.DONE
                        else -> MaintenanceActionType.EXIT
                    }
                    val exButtons: ArrayList<MaintenanceExtraButton> = ArrayList()
                    val buttonList: JSONArray? = noticeImpl.response.button_list
                    if (buttonList != null) {
                        // Each entry is parsed on its own: a non-object entry gives null from
                        // optJSONObject and is skipped, and an exception drops only that one
                        // button.
                        for (i in 0 until buttonList.length()) {
                            try {
                                buttonList.optJSONObject(i)?.let { btnData ->
                                    val exButtonAction = MaintenanceActionType.findValue(btnData.optInt("action")) ?: MaintenanceActionType.DONE
                                    // optString yields an empty string for a missing key, so a
                                    // button can carry a blank url or label.
                                    val exButtonUrl = btnData.optString("url")
                                    val exButtonButton = btnData.optString("button")
                                    exButtons.add(MaintenanceExtraButton(
                                            exButtonAction,
                                            exButtonUrl,
                                            exButtonButton
                                    ))
                                }
                            } catch (ex: Exception) {
                                LoggerImpl.w(Auth.TAG, "[checkMaintenance] exButtons parse Exception: $ex")
                            }
                        }
                    }
                    // The model is built before the isShow check, but only the dialog path reads
                    // it.
                    val model = MaintenanceModel(
                            noticeImpl.response.notice_title,
                            noticeImpl.response.notice_message,
                            null,
                            noticeImpl.response.notice_button,
                            action,
                            noticeImpl.response.notice_url,
                            noticeImpl.response.remaining_time,
                            "", "", null, null, exButtons, MaintenanceDialog.MaintenanceDialogType.UNDEFINED
                    )
                    if (isShow) {
                        // When the flag handed back is true, the maintenance dialog is skipped and
                        // success is reported; when false, the dialog is shown instead.
                        AppUpdate.launchAppUpdateFlow(AppUpdate.appUpdateType(authMaintenanceInfo)){ isShown: Boolean ->
                            if(isShown){
                                // Posted to the main looper because the thread on which the update
                                // flow calls back is not fixed here.
                                val mainHandler = Handler(Looper.getMainLooper())
                                mainHandler.post {
                                    val apiSuccess = ResultAPI(
                                            ResultAPI.SUCCESS,
                                            ResultAPI.Code.Success,
                                            "checkMaintenance success : $noticeImpl")
                                    LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, apiSuccess.toString())
                                    authMaintenanceListener.onAuthMaintenance(apiSuccess, authMaintenanceInfo)
                                }
                            }else {
                                // The dialog lives inside a HiveUiActivity launched from the most
                                // recent activity, and this anonymous lifecycle object receives
                                // that activity's events.
                                HiveUiActivity.launch(HiveActivity.getRecentActivity(), object : OnActivityLifecycle() {
                                    // Assigned in onCreate; onDestroy and onConfigurationChanged
                                    // read it and so depend on onCreate having run first,
                                    // otherwise lateinit throws.
                                    lateinit var dialog: MaintenanceDialog
                                    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                                        super.onCreate(activity, savedInstanceState)
                                        dialog = MaintenanceDialog(activity, model, object : MaintenanceDialog.OnDismissListener {
                                            override fun onDismiss(dialog: DialogInterface) {
                                                // The host activity exists only to show the dialog,
                                                // so it is finished on every dismissal before the
                                                // result is posted.
                                                activity.finish()
                                                val mainHandler = Handler(Looper.getMainLooper())
                                                mainHandler.post {
                                                    val apiSuccess = ResultAPI(
                                                            ResultAPI.SUCCESS,
                                                            ResultAPI.Code.Success,
                                                            "checkMaintenance success : $noticeImpl")
                                                    LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, apiSuccess.toString())
                                                    authMaintenanceListener.onAuthMaintenance(apiSuccess, authMaintenanceInfo)
                                                }
                                            }

                                            override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: MaintenanceActionType) {
                                                activity.finish()
                                                val mainHandler = Handler(Looper.getMainLooper())
                                                mainHandler.post {
                                                    // Only DONE counts as success; TIMEOVER, OPEN_URL,
                                                    // EXIT and any other action give NEED_EXIT with a
                                                    // code per action, so a button with OPEN_URL yields
                                                    // AuthMaintenanceActionOpenURL_DoExit.
                                                    val apiResult = when (buttonAction) {
                                                        MaintenanceActionType.TIMEOVER -> ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthMaintenanceTimeover_DoExit, "")
                                                        MaintenanceActionType.OPEN_URL -> ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthMaintenanceActionOpenURL_DoExit, "")
                                                        MaintenanceActionType.EXIT -> ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthMaintenanceActionExit_DoExit, "")
                                                        MaintenanceActionType.DONE -> ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.AuthMaintenanceActionDone, "")
                                                        else -> ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthMaintenanceActionDefault_DoExit, "")
                                                    }
                                                    LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, apiResult.toString())
                                                    authMaintenanceListener.onAuthMaintenance(apiResult, authMaintenanceInfo)
                                                }
                                            }
                                        })
                                        dialog.show()
                                    }

                                    override fun onDestroy(activity: Activity) {
                                        // If the activity is being destroyed without finish having
                                        // been called, the dialog is dismissed here so it does not
                                        // outlive its window.
                                        if (!isCalledFinish) {
                                            dialog.dismiss()
                                        }
                                        super.onDestroy(activity)
                                    }

                                    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
                                        super.onConfigurationChanged(activity, newConfig)
                                        // Passed on so the dialog can lay itself out again for the
                                        // new configuration.
                                        dialog.onConfigurationChanged(activity, newConfig)
                                    }
                                })
                            }
                        }
                    } else {
                        // With isShow false, nothing is displayed and success is reported together
                        // with the maintenance info.
                        val mainHandler = Handler(Looper.getMainLooper())
                        mainHandler.post {
                            val apiSuccess = ResultAPI(
                                    ResultAPI.SUCCESS,
                                    ResultAPI.Code.Success,
                                    "checkMaintenance success : $noticeImpl")
                            LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, apiSuccess.toString())
                            authMaintenanceListener.onAuthMaintenance(apiSuccess, authMaintenanceInfo)
                        }
                    }
                } else {
                    // No notice to handle: success is reported, but with null rather than
                    // authMaintenanceInfo.
                    val mainHandler = Handler(Looper.getMainLooper())
                    mainHandler.post {
                        val apiSuccess = ResultAPI(
                                ResultAPI.SUCCESS,
                                ResultAPI.Code.Success,
                                "checkMaintenance success : $noticeImpl")
                        LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, apiSuccess.toString())
                        authMaintenanceListener.onAuthMaintenance(apiSuccess, null)
                    }
                }
            } else {
                // The server answered with a failure status, so RESPONSE_FAIL is reported and no
                // maintenance info is passed on.
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post {
                    val apiSuccess = ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.AuthResponseFailCheckMaintenance,
                            "checkMaintenance server error : $noticeImpl")
                    LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, apiSuccess.toString())
                    authMaintenanceListener.onAuthMaintenance(apiSuccess, null)
                }
            }
        } else {
            // The request itself failed: the result is UNDEFINED with the network-error code, and
            // the request result's text is used as the message.
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post {
                val apiSuccess = ResultAPI(
                        ResultAPI.UNDEFINED,
                        ResultAPI.Code.AuthNetworkErrorCheckMaintenance,
                        "${noticeImpl.response.result}")
                LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, apiSuccess.toString())
                authMaintenanceListener.onAuthMaintenance(apiSuccess, null)
            }
        }
    }
}
