/*
 * Runs when the logout dialog shown after a blank login-center selection closes, whatever result
 * it carries. It resets the shared login state and ends the login with an AuthCanceled result.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.logger.LoggerImpl

import org.json.JSONObject

internal class SelectLoginCanceledListener(private val fApiName: String, private val listener: Auth.AuthLoginListener) : SocialHive.ShowHiveDialogDataListener {
    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
        LoggerImpl.w(Auth.TAG, "[selectLogin] webView select error (canceled)")
        // loginType goes back to AUTO and the in-progress flag is cleared before onLoginFinish
        // runs, even though GUEST is the type passed to that call.
        AuthImpl.loginType = Auth.LoginType.AUTO
        AuthImpl.isLoginInProgress = false
        AuthImpl.onLoginFinish(
            ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthCanceled, "[selectLogin] webView select error (canceled)"),
            Auth.LoginType.GUEST,
            null,
            null,
            fApiName,
            listener
        )
    }
}
