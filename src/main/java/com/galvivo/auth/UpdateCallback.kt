/*
 * Completes the selectLogin flow from an Update response. A transport failure, or a non-success
 * response other than errno 2000, ends the login through AuthImpl.onLoginFinish with no account. A
 * success replaces the stored guest identity with the account vid and session key and installs
 * that account as current. errno 2000 instead launches BlacklistLifecycle on the most recent
 * activity and leaves the rest of the login to BlacklistDismissListener when its dialog closes.
 * Every path except the blacklist one resets loginType to AUTO and clears isLoginInProgress before
 * reporting.
 */
package com.galvivo.auth

import com.galvivo.protocol.logincenter.Update
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.social.SocialKeys
import com.galvivo.ui.HiveUiActivity

internal class UpdateCallback(
    private val fApiName: String,
    private val listener: Auth.AuthLoginListener?
) : (Update) -> Unit {
    override fun invoke(it: Update) {
        // This checks the transport outcome, while response.isSuccess below checks the server's
        // verdict; the two failures report NETWORK and RESPONSE_FAIL respectively.
        if (it.response.result.isSuccess) {
            // Read before the branches, so the success path and the blacklist path build the
            // account from the same stored did and uid.
            val did = Property.INSTANCE.getValue(AuthKeys.DID)
            val uid = Property.INSTANCE.getValue(SocialKeys.UID, "uid")
            if (it.response.isSuccess) {
                // Guest vid, type and session key are blanked so that only the account identity
                // stays stored, with its type recorded as v1.
                Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "")
                Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
                Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, "")
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, it.response.accountVid)
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "v1")
                Property.INSTANCE.setValue(
                    AuthKeys.ACCOUNT_SESSION_KEY,
                    it.response.accountSessionkey
                )
                Property.INSTANCE.setValue(AuthKeys.IS_AUTHORIZED, "true")
                // Writes all seven values together once they have been set.
                Property.INSTANCE.writeProperties()
                LoggerImpl.i(Auth.TAG, "[selectLogin] success.")
                AuthImpl.loginType = Auth.LoginType.AUTO
                AuthImpl.setCurrentAccount(
                    Auth.Account(
                        it.response.accountVid,
                        uid,
                        did,
                        it.response.accountSessionkey
                    )
                )
                AuthImpl.isLoginInProgress = false
                AuthImpl.onLoginFinish(
                    if (it.response.errno == 2300) {
                        ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.RefundUser, "[selectLogin] success.")
                    } else {
                        ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[selectLogin] success.")
                    },
                    Auth.LoginType.ACCOUNT,
                    AuthImpl.currentAccount,
                    null,
                    fApiName,
                    listener
                )
            } else {
                // errno 2000: the user is blacklisted, show the block dialog
                if (it.response.errno == 2000) {
                    val logMsg =
                        "[Login] [selectLogin] black list user : " + it.response.block_message
                    LoggerImpl.w(Auth.TAG, logMsg)
                    // block_action 1 maps to EXIT, while 2 and every other value map to DONE; e.g.
                    // block_action 0 gives DONE.
                    val modelType = when (it.response.block_action) {
                        1 -> MaintenanceDialog.MaintenanceActionType.EXIT
                        2 -> MaintenanceDialog.MaintenanceActionType.DONE
                        else -> MaintenanceDialog.MaintenanceActionType.DONE
                    }
                    val model = MaintenanceDialog.MaintenanceModel(
                        it.response.block_title,
                        it.response.block_message,
                        it.response.block_html_message,
                        it.response.block_button,
                        modelType,
                        "",
                        -1,
                        it.response.block_customerButton,
                        it.response.block_customerLink,
                        dialogType = MaintenanceDialog.MaintenanceDialogType.BLACKLIST
                    )
                    // isLoginInProgress stays set here; BlacklistDismissListener clears it and
                    // reports the result once the dialog is dismissed.
                    HiveUiActivity.launch(
                        HiveActivity.getRecentActivity(),
                        BlacklistLifecycle(model, it, uid, did, logMsg, fApiName, listener)
                    )
                } else {
                    LoggerImpl.i(Auth.TAG, "[selectLogin] UpdateUser error.")
                    AuthImpl.loginType = Auth.LoginType.AUTO
                    AuthImpl.isLoginInProgress = false
                    // Passes a null account, unlike the success path, which passes
                    // AuthImpl.currentAccount.
                    AuthImpl.onLoginFinish(
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.AuthServerResponseNotSuccessful,
                            "[selectLogin] UpdateUser error."
                        ),
                        Auth.LoginType.ACCOUNT,
                        null,
                        null,
                        fApiName,
                        listener
                    )
                }
            }
        } else {
            // The same message is logged and carried in the ResultAPI, and it includes the
            // response's result.
            val logMsg = "[selectLogin] UpdateUser network error : " + it.response.result
            LoggerImpl.i(Auth.TAG, logMsg)
            AuthImpl.loginType = Auth.LoginType.AUTO
            AuthImpl.isLoginInProgress = false
            AuthImpl.onLoginFinish(
                ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthNetworkErrorRequestUpdate, logMsg),
                Auth.LoginType.ACCOUNT,
                null,
                null,
                fApiName,
                listener
            )
        }
    }
}
