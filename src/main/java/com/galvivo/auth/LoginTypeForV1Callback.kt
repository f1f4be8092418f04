/*
 * Turns a PreLogin response into a login type and session data for the v1 pre-login step. A
 * transport failure reports UNDEFINED with AuthNetworkErrorProcessLoginType and null data.
 * Otherwise the listener gets a SUCCESS result with a JSON object holding vid, uid, platform, the
 * derived login type and the two session keys passed in.
 */
package com.galvivo.auth

import com.galvivo.protocol.logincenter.PreLogin
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import org.json.JSONObject

internal class LoginTypeForV1Callback(
    private val listener: AuthImpl.PreLoginListener,
    private val localIsAuthorized: Boolean,
    private val guestSessionkey: String,
    private val accountSessionkey: String
) : (PreLogin) -> Unit {
    override fun invoke(it: PreLogin) {
        if (it.response.result.isSuccess) {
            // The type is ACCOUNT only when the response succeeded and vid, platform and uid are
            // all non-blank; e.g. a successful response with an empty uid gives GUEST.
            val responseLoginType =
                if (it.response.isSuccess) {
                    if (!it.response.vid.isBlank() &&
                        !it.response.platform.isBlank() &&
                        !it.response.uid.isBlank()
                    ) {
                        // Only the ACCOUNT case stores IS_AUTHORIZED as true; the GUEST case
                        // leaves the stored flag unchanged.
                        Property.INSTANCE.setValue(AuthKeys.IS_AUTHORIZED, "true")
                        Property.INSTANCE.writeProperties()
                        Auth.LoginType.ACCOUNT
                    } else {
                        Auth.LoginType.GUEST
                    }
                } else {
                    Auth.LoginType.GUEST
                }

            val data = JSONObject()
            try {
                data.put("vid", it.response.vid)
                data.put("uid", it.response.uid)
                data.put("platform", it.response.platform)
                data.put("loginType", responseLoginType.value)
                data.put("guestSession", guestSessionkey)
                data.put("authSession", accountSessionkey)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            listener.onPreLoginFinish(
                ResultAPI(
                    ResultAPI.SUCCESS,
                    ResultAPI.Code.Success,
                    ""
                ), data
            )
        } else {
            listener.onPreLoginFinish(
                ResultAPI(
                    ResultAPI.UNDEFINED,
                    ResultAPI.Code.AuthNetworkErrorProcessLoginType,
                    ""
                ), null
            )
        }
    }
}
