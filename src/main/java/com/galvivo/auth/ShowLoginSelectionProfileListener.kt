/*
 * Continues a select-login flow once the current account's profile has been fetched. It builds
 * JSON post data from the current and used vid maps plus the first profile's identifier. It then
 * opens the selection web page in a HiveUiActivity through LoginSelectActivityLifecycle. Each
 * failure (the profile request, the JSON building or a missing selection URL) clears
 * AuthImpl.isLoginInProgress and ends the login with an ACCOUNT-typed error.
 * AuthImpl.recentSelectAccountUrl must already hold a URL from an earlier login.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity

import java.util.ArrayList

import org.json.JSONObject

internal class ShowLoginSelectionProfileListener(private val currentVidData: Map<String, Any>, private val usedVidData: Map<String, Any>, private val fApiName: String, private val listener: Auth.AuthLoginListener) : SocialHive.ProfileListener {
    override fun onProfile(hiveProfileResult: ResultAPI, profileList: ArrayList<SocialHive.ProfileHive>?) {
        if (hiveProfileResult.isFailure) {
            AuthImpl.isLoginInProgress = false
            AuthImpl.onLoginFinish(
                ResultAPI(ResultAPI.UNDEFINED, ResultAPI.Code.AuthNetworkErrorShowLoginSelection, ""),
                Auth.LoginType.ACCOUNT, null, null, fApiName, listener
            )
            return
        }

        // Only the first profile is used. A null or empty list leaves currentUid null.
        val currentUid: String? = if (profileList != null && profileList.size > 0)
            profileList[0].identifier
        else
            null

        val jsonPostData = JSONObject()
        try {
            // The casts throw if mapToJSON returns anything other than a JSONObject; that
            // exception, like a JSONException from put, is caught below.
            val guestAccountPostData: JSONObject = Android.mapToJSON(currentVidData) as JSONObject
            val officialAccountPostData: JSONObject = Android.mapToJSON(usedVidData) as JSONObject
            // With a null currentUid, org.json's put removes "userid" rather than storing null, so
            // official_account then has no userid key.
            officialAccountPostData.put("userid", currentUid)
            // Resulting body: {"ui_ver":1,"appid":...,"guest_account":{current vid
            // data},"official_account":{used vid data plus userid}}.
            jsonPostData.put("ui_ver", 1)
            jsonPostData.put("appid", ConfigurationImpl.getAppId())
            jsonPostData.put("guest_account", guestAccountPostData)
            jsonPostData.put("official_account", officialAccountPostData)
        } catch (e: Exception) {
            AuthImpl.isLoginInProgress = false
            LoggerImpl.w(Auth.TAG, "[selectLogin] invalid post data")
            AuthImpl.onLoginFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthJsonException,
                    "[selectLogin] invalid post data"
                ), Auth.LoginType.ACCOUNT, null, null, fApiName, listener
            )
            return
        }
        val postData: String = jsonPostData.toString()
        // The URL is checked only after the JSON is built, so a JSON failure is reported first
        // even when the URL is also missing.
        val url: String? = AuthImpl.recentSelectAccountUrl
        if (url == null) {
            AuthImpl.isLoginInProgress = false
            LoggerImpl.w(Auth.TAG, "[selectLogin] select web url is empty. Please try login first")
            AuthImpl.onLoginFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthInvalidSelectedAccountURL,
                    "[selectLogin] select web url is empty. Please try login first"
                ), Auth.LoginType.ACCOUNT, null, null, fApiName, listener
            )
            return
        }
        HiveUiActivity.launch(HiveActivity.recentActivity, LoginSelectActivityLifecycle(url, postData, listener, fApiName))
    }
}
