/*
 * Drives an account login from inside a UI activity. It shows the social login dialog and reacts
 * to its result. When the dialog succeeds, it creates a code verifier and challenge pair and sends
 * a login-center request. It then branches on the response: a direct account login, an account
 * conflict that needs a selection, a reset session, a blacklist, or an error. Each branch ends in
 * AuthImpl.onLoginFinish, in a coroutine, or in a new UI launch. In the immediate paths,
 * isLoginInProgress is cleared before onLoginFinish is called.
 */
package com.galvivo.auth

import com.galvivo.Auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.Auth.Account
import com.galvivo.Auth.AuthLoginListener
import com.galvivo.Auth.LoginType
import com.galvivo.auth.MaintenanceDialog.MaintenanceActionType
import com.galvivo.auth.MaintenanceDialog.MaintenanceDialogType
import com.galvivo.auth.MaintenanceDialog.MaintenanceModel
import com.galvivo.base.Property
import com.galvivo.core.Crypto
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.logincenter.Login
import com.galvivo.social.SocialDialog
import com.galvivo.social.SocialHiveImpl
import com.galvivo.social.SocialKeys
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * This lifecycle is bound to a host activity. The listener and fApiName are passed through to
 * every completion path, and the intent is reused when the login is relaunched after a session
 * reset.
 */
internal class InternalAccountLoginLifecycle(
    private val fApiName: String,
    private val listener: AuthLoginListener,
    private val intent: Intent
) : OnActivityLifecycle() {
    /**
     * This is assigned only in onCreate. If onBackPressed or onDestroy runs before onCreate,
     * accessing it throws UninitializedPropertyAccessException.
     */
    lateinit var socialDialog: SocialDialog

    /**
     * Back presses go to the dialog, which decides whether the event is consumed.
     */
    override fun onBackPressed(): Boolean = socialDialog.onBackPressed()

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // SocialHiveImpl.authDialogClear is passed as is. The listener below receives the dialog's
        // outcome and carries out the whole rest of the login.
        socialDialog = SocialDialog.loginHive(activity, SocialHiveImpl.authDialogClear, object : SocialHive.ShowHiveDialogDataListener{
            override fun onShowHiveDialogWithData(loginHiveResult: ResultAPI, jsonData: JSONObject?) {

                LoggerImpl.d("internalAccountLogin onShowHiveDialogWithData loginHiveResult $loginHiveResult")
                LoggerImpl.dL("internalAccountLogin onShowHiveDialogWithData jsonData $jsonData")
                LoggerImpl.dR("internalAccountLogin onShowHiveDialogWithData jsonData")
                
                var needGuestLogin = false
                try {
                    // The flag defaults to false when jsonData is null or has no such key. Any
                    // exception is swallowed, so the flag stays false.
                    needGuestLogin = jsonData?.optBoolean("needGuestLogin") ?: false
                } catch (e: Exception) {
                }
                
                if(loginHiveResult.isSuccess) {
                    // The social login itself succeeded, but the server asked for a guest login
                    // first, so the caller gets a guest-login network error.
                    if((needGuestLogin)) {
                        val msg =
                            "[Login] [internalAccountLogin] login error need guest login."
                        LoggerImpl.w(Auth.TAG, msg)
                        
                        AuthImpl.isLoginInProgress = false
                        AuthImpl.onLoginFinish(ResultAPI(-5 , ResultAPI.Code.AuthNetworkErrorGuestLogin, msg), LoginType.ACCOUNT, null, null, fApiName, listener)

                        activity.finish()
                        // Returning here skips the shared activity.finish() at the end of the
                        // callback, so finish is not called twice.
                        return
                    }

                    // The verifier stays local and only the derived challenge is sent now. The
                    // verifier is passed later to completeAccountLogin for the token exchange.
                    val codeVerifier = Crypto.generateCodeVerifier()
                    val codeChallenge = Crypto.generateCodeChallenge(codeVerifier)

                    val loginCenterLogin = AuthNetwork.LoginCenter.login(codeChallenge)
                    loginCenterLogin.request { login: Login ->

                        if (login.response.result.isSuccess) {
                            val did = HiveLifecycle.getDid()
                            // The previous UID is read with "uid" as its default. It travels into
                            // the account objects and completion calls below.
                            val prevVid = Property.INSTANCE.getValue(SocialKeys.UID, "uid")

                            if (login.response.isSuccess) {
                                // A non-blank account session key means the account login can be
                                // completed directly. A blank key means the server returned a
                                // selection URL instead, because the guest and the account
                                // conflict.
                                if (login.response.accountSessionkey.isNotBlank()) {

                                    // Completion runs on the IO dispatcher. It is launched and not
                                    // awaited, so this callback returns straight away.
                                    CoroutineScope(Dispatchers.IO).launch {
                                        completeAccountLogin(login, codeVerifier, prevVid, did, fApiName, listener)
                                    }

                                } else {
                                    // The URL is kept so that a later account selection can open
                                    // it.
                                    AuthImpl.recentSelectAccountUrl = login.response.url

                                    val guestVid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
                                    val guestAccount = Account(guestVid, null, did, null)
                                    val accountVid = Account(login.response.accountVid, prevVid, did, null)
                                    val msg =
                                        "[Login] [internalAccountLogin] Conflicting accounts : (current)guest vid = $guestAccount, used vid = $accountVid"

                                    LoggerImpl.dL(Auth.TAG, msg)
                                    LoggerImpl.dR(Auth.TAG, "[Login] [internalAccountLogin] Conflicting accounts")

                                    // In the conflict case the result is Success with type SELECT.
                                    // Both candidate accounts go to the listener, which must
                                    // choose one.
                                    AuthImpl.loginType = LoginType.SELECT
                                    AuthImpl.isLoginInProgress = false
                                    AuthImpl.onLoginFinish(ResultAPI(0, ResultAPI.Code.Success, msg), LoginType.SELECT, guestAccount, accountVid, fApiName, listener)
                                }
                            } else {
                                // In this branch the result itself succeeded but the response did
                                // not, so errno picks the case: 10, 103 or 2000. Any other value
                                // is treated as a developer error.
                                if (login.response.errno == 10) {

                                    // The stored account session key is cleared and saved before
                                    // the result is reported, so the invalid session is not
                                    // reused.
                                    Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
                                    Property.INSTANCE.writeProperties()

                                    val type = if (login.response.errno == 10) {
                                        "login center"
                                    } else {
                                        "hive"
                                    }

                                    val msg =
                                        "[Login] [internalAccountLogin] invalid $type session : ${login.response.accountVid}"
                                    LoggerImpl.wL(Auth.TAG, msg)
                                    LoggerImpl.wR(Auth.TAG, "[Login] [internalAccountLogin] invalid $type")

                                    AuthImpl.loginType = LoginType.ACCOUNT
                                    // The safe call leaves everything unchanged when there is no
                                    // current account.
                                    AuthImpl.currentAccount?.vidSession = ""
                                    AuthImpl.isLoginInProgress = false
                                    AuthImpl.onLoginFinish(ResultAPI(-9 , ResultAPI.Code.AuthInvalidAccountSession, msg),
                                        LoginType.ACCOUNT, null, null, fApiName, listener)

                                } else if(login.response.errno == 103) {
                                    // The stored account vid, type and session key are all
                                    // cleared, and the login is relaunched in a new UI activity
                                    // with the same intent.
                                    Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, "")
                                    Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "")
                                    Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
                                    Property.INSTANCE.writeProperties()

                                    HiveUiActivity.launch(HiveActivity.recentActivity, intent, relaunchAfterSessionReset(login, fApiName, listener))
                                } else if (login.response.errno == 2000) {
                                    val msg =
                                        "[Login] [internalAccountLogin] black list user : ${login.response.block_message}"
                                    LoggerImpl.w(Auth.TAG, msg)

                                    // block_action 1 maps to EXIT, and every other value,
                                    // including 2, maps to DONE.
                                    val actionType = when (login.response.block_action) {
                                        1 -> MaintenanceActionType.EXIT
                                        2 -> MaintenanceActionType.DONE
                                        else -> MaintenanceActionType.DONE
                                    }

                                    val maintenanceModel = MaintenanceModel(
                                        title = login.response.block_title,
                                        message = login.response.block_message,
                                        htmlMessage = login.response.block_html_message,
                                        button = login.response.block_button,
                                        action = actionType,
                                        url = "",
                                        remainingTime = -1,
                                        customerButton = login.response.block_customerButton,
                                        customerLink = login.response.block_customerLink,
                                        dialogType = MaintenanceDialogType.BLACKLIST
                                    )
                                    // A fresh intent, not the caller's, is used, and it only
                                    // carries the clear-background flag for the blacklist screen.
                                    val activityIntent = Intent()
                                    activityIntent.putExtra("hive_ui_clear_background", true)

                                    HiveUiActivity.launch(
                                        HiveActivity.recentActivity,
                                        activityIntent,
                                        showBlacklistDialog(
                                            maintenanceModel,
                                            login,
                                            prevVid,
                                            did,
                                            msg,
                                            fApiName,
                                            listener
                                        )
                                    )

                                } else {
                                    val msg = "[Login] [internalAccountLogin] login developer error"
                                    LoggerImpl.w(Auth.TAG, msg)
                                    
                                    AuthImpl.isLoginInProgress = false
                                    AuthImpl.onLoginFinish(ResultAPI(-8, ResultAPI.Code.AuthServerResponseNotSuccessful, msg), LoginType.ACCOUNT, null, null, fApiName, listener)
                                }
                            }
                        } else {
                            // The request itself failed, so errno is not checked and the network
                            // result is put into the message.
                            val msg = "[Login] [internalAccountLogin] network error : ${login.response.result}"
                            LoggerImpl.w(Auth.TAG, msg)
                            
                            AuthImpl.isLoginInProgress = false
                            AuthImpl.onLoginFinish(ResultAPI(-5 , ResultAPI.Code.AuthNetworkErrorLoginCenterLogin, msg), LoginType.ACCOUNT, null, null, fApiName, listener)
                        }
                    }

                } else {
                    // Any unsuccessful dialog result is reported as a cancellation with code -6.
                    val msg = "[Login] [internalAccountLogin] Hive Login canceled : $loginHiveResult"
                    LoggerImpl.w(Auth.TAG, msg)
                    
                    AuthImpl.isLoginInProgress = false
                    AuthImpl.onLoginFinish(ResultAPI(-6 , ResultAPI.Code.AuthHIVESocialLoginCancelled, msg), LoginType.ACCOUNT, null, null, fApiName, listener)
                }

                // This runs for the cancellation path and after the login-center request has been
                // issued. Only the needGuestLogin path returns before reaching it.
                activity.finish()
            }
        })

        socialDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // The dialog is dismissed only when isCalledFinish() returns false, so a destroy that did
        // not come through finish() still closes it.
        if(!isCalledFinish()) {
            socialDialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
