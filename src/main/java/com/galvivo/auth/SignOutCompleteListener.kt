/*
 * Finishes an account sign-out once the Hive logout dialog closes, ignoring its result and data.
 * It clears the current account, sets loginType to ACCOUNT, reports success, then finishes the
 * hosting activity.
 */
package com.galvivo.auth

import android.app.Activity

import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

import org.json.JSONObject

internal class SignOutCompleteListener(private val fApiName: String, private val listener: Auth.AuthLogoutListener, private val activity: Activity) :
    SocialHive.ShowHiveDialogDataListener {
    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
        AuthImpl.currentAccount = null
        AuthImpl.loginType = Auth.LoginType.ACCOUNT
        AuthImpl.onLogoutFinish(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[signOut] success"), fApiName, listener)
        activity.finish()
    }
}
