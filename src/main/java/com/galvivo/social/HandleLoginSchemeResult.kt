/*
 * Exchanges an authorization code for an OAuth token. On success it stores the tokens on
 * SocialAccount and saves the uid, session token and peppermint through Property and AuthImpl. On
 * failure it clears the uid and session holders and puts the error on the dialog's closeParam. The
 * Ref.ObjectRef holders are changed in place, so later steps and the caller see the cleared
 * values. Finally, on the main dispatcher, it either passes a rebuilt account to
 * updateLoginAccount or calls applyLoginFallback.
 */
package com.galvivo.social

import com.galvivo.auth.AuthImpl
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.socialapi.AcaGetAuthToken
import com.galvivo.standalone.HiveLifecycle
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun SocialDialog.handleLoginSchemeResult(
    authorizationCode: String, dialog: SocialDialog,
    uid: Ref.ObjectRef<String>, sessionToken: Ref.ObjectRef<String>,
    peppermint: String, errorCode: String, params: JSONObject
) {
    // Exchange the authorization code (with the PKCE code verifier) for an OAuth token
    val protocol1 = Protocol { AcaGetAuthToken() }
    protocol1.setAutoRefreshOauthToken(false)
    with(protocol1) {
        setParam(HiveKeys.KEY_appid, ConfigurationImpl.peppermintInitAppId)
        setParam(HiveKeys.KEY_client_id, Configuration.getPrimaryClientId())
        setParam(HiveKeys.KEY_grant_type, "authorization_code")
        setParam(HiveKeys.KEY_code, authorizationCode)
        setParam(HiveKeys.KEY_code_verifier, dialog.codeVerifier)
    }
    val resp1 = protocol1.request()
    // The cast assumes request returns an AcaGetAuthToken; any other type throws
    // ClassCastException.
    val response = resp1 as AcaGetAuthToken

    val resp = response.response
    // A successful response with a blank access token is handled as a failure.
    if (resp.isSuccess && !resp.accessToken.isBlank()) {
        with(SocialAccount) {
            this.accessToken = resp.accessToken
            this.refreshToken = resp.refreshToken
        }
        with(Property.INSTANCE) {
            setValue(SocialKeys.UID, uid.element)
            setValue(SocialKeys.UID_SESSION_TOKEN, sessionToken.element)
            setValue(SocialKeys.PEPPERMINT, peppermint)
            // Both guest entries are set to empty strings before writeProperties saves them, so no
            // guest value remains stored next to the new uid.
            setValue(SocialKeys.PEPPERMINT_GUEST_UID, "")
            setValue(SocialKeys.PEPPERMINT_GUEST, "")

            writeProperties()
        }

        with(AuthImpl) {
            setPeppermintCurrentUid(uid.element)
            setPeppermintCurrentSession(sessionToken.element)
            setPeppermintCurrentPeppermint(peppermint)
        }

        LoggerImpl.dL("SocialDialog handleLoginScheme, uid : ${uid.element}")
        LoggerImpl.dL("SocialDialog handleLoginScheme, sessionToken : ${if (sessionToken.element.isNullOrEmpty()) "" else "****"}")
        LoggerImpl.dL("SocialDialog handleLoginScheme, peppermint : $peppermint")
    } else {
        // After clearing, both the stand-alone account and the fallback receive empty uid and
        // session values.
        uid.element = ""
        sessionToken.element = ""

        // runCatching swallows any exception from building the JSON, and closeParam is then left
        // unchanged.
        kotlin.runCatching {
            val closeParamJsonData = JSONObject()
            closeParamJsonData.put("error_code", resp.resCode)
            closeParamJsonData.put("error_msg", resp.resMsg)
            dialog.closeParam = closeParamJsonData
        }
    }

    // This branch does not depend on whether the token exchange succeeded; it is chosen only by
    // stand-alone mode and an errorCode of "2300".
    if (HiveLifecycle.isStandAlone && errorCode == "2300") {
        val account = HiveLifecycle.getAccount()

        with(account) {
            vid = null
            this.uid = uid.element
            did = HiveLifecycle.getDid()
            vidSession = null
            // oauthToken takes the SocialAccount object itself, holding the tokens set above.
            oauthToken = SocialAccount
            uidSession = sessionToken.element
        }

        // Both dialog callbacks run on Dispatchers.Main, and this function resumes only after they
        // return.
        withContext(Dispatchers.Main) {
            dialog.updateLoginAccount(account)
        }
    } else {
        withContext(Dispatchers.Main) {
            dialog.applyLoginFallback(uid, sessionToken, params, dialog)
        }
    }
}
