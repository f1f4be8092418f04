/*
 * Decides after a policy fetch whether to show the policy web page. When the call succeeded, the
 * response flags a policy and its URL is not blank, it builds JSON post data holding the user id
 * and launches GdprPolicyLifecycle in a UI activity. Otherwise it runs callback at once.
 */
package com.galvivo.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.authv4.GetPolicy
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import org.json.JSONObject

internal class GdprPolicyCallback(private val callback: () -> Unit) : (ResultAPI, GetPolicy) -> Unit {
    override fun invoke(resultApi: ResultAPI, getPolicy: GetPolicy) {

        if (resultApi.isSuccess && getPolicy.response.isPolicy && getPolicy.response.url.isNotBlank()) {
            // json 만들기 시작
            val json = JSONObject().putCI()
            // If putting the id fails, the flow is not blocked: a warning is logged and callback
            // runs immediately instead of the page.
            try {
                json.put(HiveKeys.KEY_uid, getPolicy.response.idpUserId)
            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "[signIn] invalid post data. $e")
                callback()
                return
            }
            // webview launcher
            val launchWebView = GdprPolicyLifecycle(
                    getPolicy,
                    json.toString(),
                    callback
            )

            HiveUiActivity.launch(HiveActivity.getRecentActivity(), launchWebView)

        } else {
            callback()
        }
    }
}
