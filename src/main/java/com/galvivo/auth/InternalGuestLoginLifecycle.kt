/*
 * Shows a maintenance dialog in a host activity when a guest login is blocked, and turns the way
 * the user closes it into a login result. onCreate builds and shows the dialog, and
 * onConfigurationChanged and onDestroy forward to it, so onCreate must run first. Both close paths
 * clear AuthImpl's login-in-progress flag and finish the activity before reporting to AuthImpl
 * with fApiName and listener.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.protocol.logincenter.GuestLogin
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.ui.OnActivityLifecycle

class InternalGuestLoginLifecycle(
    private val maintenanceModel: MaintenanceDialog.MaintenanceModel,
    private val guestLogin: GuestLogin,
    private val did: String?,
    private val logMsg: String,
    private val fApiName: String,
    private val listener: Auth.AuthLoginListener
) : OnActivityLifecycle() {
    /**
     * Set only in onCreate, so reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var dialog: MaintenanceDialog

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        dialog.onConfigurationChanged(activity, newConfig)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        dialog = MaintenanceDialog(activity, maintenanceModel, object : MaintenanceDialog.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                // On a plain dismiss, the guest vid and session key from the response are stored
                // as the current account with login type AUTO. The result is still reported as a
                // failed GUEST login through onLoginFinish.
                AuthImpl.loginType = Auth.LoginType.AUTO
                AuthImpl.setCurrentAccount(Auth.Account(guestLogin.response.guestVid, null, did, guestLogin.response.guestSessionkey))
                AuthImpl.isLoginInProgress = false
                activity.finish()
                AuthImpl.onLoginFinish(
                    ResultAPI(ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.AuthUserInBlacklist,
                        logMsg),
                    Auth.LoginType.GUEST,
                    AuthImpl.currentAccount,
                    null,
                    fApiName,
                    listener
                )
            }

            override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: MaintenanceDialog.MaintenanceActionType) {
                AuthImpl.isLoginInProgress = false
                activity.finish()
                // Only DONE yields SUCCESS. Every other action, including any not listed, yields
                // NEED_EXIT with its own code; for example, TIMEOVER gives
                // AuthUserInBlacklistTimeover_DoExit.
                val result = when (buttonAction) {
                    MaintenanceDialog.MaintenanceActionType.DONE -> ResultAPI(ResultAPI.SUCCESS,
                        ResultAPI.Code.AuthUserInBlacklistActionDone,
                        logMsg)
                    MaintenanceDialog.MaintenanceActionType.TIMEOVER -> ResultAPI(ResultAPI.NEED_EXIT,
                        ResultAPI.Code.AuthUserInBlacklistTimeover_DoExit,
                        logMsg)
                    MaintenanceDialog.MaintenanceActionType.OPEN_URL -> ResultAPI(ResultAPI.NEED_EXIT,
                        ResultAPI.Code.AuthUserInBlacklistActionOpenURL_DoExit,
                        logMsg)
                    MaintenanceDialog.MaintenanceActionType.EXIT -> ResultAPI(ResultAPI.NEED_EXIT,
                        ResultAPI.Code.AuthUserInBlacklistActionExit_DoExit,
                        logMsg)
                    else -> ResultAPI(ResultAPI.NEED_EXIT,
                        ResultAPI.Code.AuthUserInBlacklistActionDefault_DoExit,
                        logMsg)
                }
                // Unlike the plain dismiss, this path sets no current account before reporting.
                AuthImpl.onLoginFail(result, Auth.LoginType.GUEST, fApiName, listener)
            }
        })
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // The dialog is dismissed only when isCalledFinish is false, and the base onDestroy runs
        // in both cases.
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
