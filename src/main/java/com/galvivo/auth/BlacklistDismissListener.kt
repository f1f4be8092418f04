/*
 * Ends a blacklisted login once the blacklist dialog closes. A plain dismiss installs the account
 * from the Update response and reports AuthUserInBlacklist as a failed login through
 * onLoginFinish. A dismiss caused by a dialog button maps that button to a result and reports it
 * through onLoginFail, without setting an account. Both paths first clear isLoginInProgress and
 * finish the hosting activity.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import com.galvivo.protocol.logincenter.Update
import com.galvivo.Auth
import com.galvivo.ResultAPI

class BlacklistDismissListener(
    private val it: Update,
    private val uid: String,
    private val did: String?,
    private val activity: Activity,
    private val logMsg: String,
    private val fApiName: String,
    private val listener: Auth.AuthLoginListener?
) : MaintenanceDialog.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        // The login type is reset to AUTO here, while the result below is reported as an ACCOUNT
        // login.
        AuthImpl.loginType = Auth.LoginType.AUTO
        // The account is built from the response's vid and session key even though the user is
        // blacklisted, so currentAccount is already set when the failure is reported.
        AuthImpl.setCurrentAccount(
            Auth.Account(
                it.response.accountVid,
                uid,
                did,
                it.response.accountSessionkey
            )
        )
        AuthImpl.isLoginInProgress = false
        activity.finish()
        AuthImpl.onLoginFinish(
            ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.AuthUserInBlacklist,
                logMsg
            ),
            Auth.LoginType.ACCOUNT,
            AuthImpl.currentAccount,
            null,
            fApiName,
            listener
        )
    }

    override fun onDismissWithButtonAction(
        dialog: DialogInterface,
        buttonAction: MaintenanceDialog.MaintenanceActionType
    ) {
        AuthImpl.isLoginInProgress = false
        activity.finish()
        // Only DONE yields SUCCESS; TIMEOVER, EXIT, OPEN_URL and any other action yield NEED_EXIT
        // with a matching code, e.g. EXIT gives AuthUserInBlacklistActionExit_DoExit.
        val findCode = when (buttonAction) {
            MaintenanceDialog.MaintenanceActionType.TIMEOVER -> ResultAPI(
                ResultAPI.NEED_EXIT,
                ResultAPI.Code.AuthUserInBlacklistTimeover_DoExit,
                logMsg
            )
            MaintenanceDialog.MaintenanceActionType.EXIT -> ResultAPI(
                ResultAPI.NEED_EXIT,
                ResultAPI.Code.AuthUserInBlacklistActionExit_DoExit,
                logMsg
            )
            MaintenanceDialog.MaintenanceActionType.OPEN_URL -> ResultAPI(
                ResultAPI.NEED_EXIT,
                ResultAPI.Code.AuthUserInBlacklistActionOpenURL_DoExit,
                logMsg
            )
            MaintenanceDialog.MaintenanceActionType.DONE -> ResultAPI(
                ResultAPI.SUCCESS,
                ResultAPI.Code.AuthUserInBlacklistActionDone,
                logMsg
            )
            else -> ResultAPI(
                ResultAPI.NEED_EXIT,
                ResultAPI.Code.AuthUserInBlacklistActionDefault_DoExit,
                logMsg
            )
        }
        AuthImpl.onLoginFail(findCode, Auth.LoginType.ACCOUNT, fApiName, listener)
    }
}
