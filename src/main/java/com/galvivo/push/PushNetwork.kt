/*
 * Builds and sends the push-related server requests: agreement info, FCM info, push-open reports,
 * sender ids and token registration. Each method creates a Protocol typed to its response class
 * and fills it with JSON parameters. These come from the account, stored Property values,
 * ConfigurationImpl and Android. It attaches the OAuth token of HiveLifecycle.account when
 * present, then calls request, which hands the response to the caller's callback. Failures while
 * building parameters are logged as warnings and swallowed, so the request still goes out with
 * whatever was set. Only tokens can decline to send, which it reports by returning false.
 */
package com.galvivo.push

import android.os.Bundle
import com.galvivo.Configuration
import com.galvivo.Push
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.pushv4.AgreementInfo
import com.galvivo.protocol.pushv4.FcmInfo
import com.galvivo.protocol.pushv4.Opens
import com.galvivo.protocol.pushv4.SenderId
import com.galvivo.protocol.pushv4.Tokens
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

object PushNetwork {
    /**
     * Requests the agreement info for an account, using HiveLifecycle.account when hiveAccount is
     * null. The identifier and app objects are built the same way as in tokens. Nothing is checked
     * before sending, so an account with no ids still produces a request.
     */
    @Deprecated("4.14.0")
    fun agreementInfo(hiveAccount: HiveLifecycle.HiveAccount?, callback: (info: AgreementInfo) -> Unit) {
        val protocol = Protocol<AgreementInfo> { AgreementInfo() }

        // identifier
        val identifier = JSONObject()
        try {
            val account = if (hiveAccount == null) HiveLifecycle.account else hiveAccount
            // Only the "v1" and "v4" vid types are sent, each under its own key; any other vidType
            // leaves the vid out of the identifier.
            if ("v1" == account.vidType) {
                identifier.put(HiveKeys.KEY_vid, account.vid)
            } else if ("v4" == account.vidType) {
                identifier.put(HiveKeys.KEY_playerId, account.vid)
            }

            if (!account.uid.isNullOrBlank()) {
                identifier.put(HiveKeys.KEY_uid, account.uid)
            }

            // When the account has no did, the lifecycle did is sent instead and also written back
            // into the account, so this call changes the passed or current account.
            if (!account.did.isNullOrBlank()) {
                identifier.put(HiveKeys.KEY_did, account.did)
            } else {
                val lifecycleDid = HiveLifecycle.did
                if (!lifecycleDid.isNullOrBlank()) {
                    identifier.put(HiveKeys.KEY_did, lifecycleDid)
                    account.did = lifecycleDid
                }
            }
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (identifier) Exception: $e")
        }

        // app
        val app = JSONObject()
        try {
            app.put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            app.put(HiveKeys.KEY_app_version_display, Android.appVersion)
            app.put(HiveKeys.KEY_version, Android.appVersion)
            app.put(HiveKeys.KEY_sdk_version, Configuration.getHiveSDKVersion())
            app.put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            app.put(HiveKeys.KEY_server_id, ConfigurationImpl.serverId)
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (app) Exception: $e")
        }

        try {
            protocol.setParam(HiveKeys.KEY_identifier, identifier)
            protocol.setParam(HiveKeys.KEY_app, app)

            // oauth token
            val oauth = HiveLifecycle.account.oauthToken
            if (oauth != null) {
                protocol.setOauthToken(oauth)
            }
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] agreementInfo Exception: $e")
        }

        // Reached even after a failure in the blocks above, so the request may carry only part of
        // its parameters.
        protocol.request { info -> callback(info) }
    }

    /**
     * Requests FCM info with no parameters other than the current account's OAuth token, if there
     * is one.
     */
    fun fcmInfo(callback: (info: FcmInfo) -> Unit) {
        val protocol = Protocol<FcmInfo> { FcmInfo() }

        // oauth token
        val oauth = HiveLifecycle.account.oauthToken
        if (oauth != null) {
            protocol.setOauthToken(oauth)
        }

        protocol.request { info -> callback(info) }
    }

    /**
     * Reports a push open. The Bundle's "open" extra is read as a JSON object string whose
     * top-level keys become request params unchanged; for example {"a":1,"b":"x"} sets a=1 and
     * b="x".
     */
    fun opens(data: Bundle, callback: (opens: Opens) -> Unit) {
        val protocol = Protocol<Opens> { Opens() }

        try {
            var param: JSONObject
            val open = data.getString("open")
            // With no "open" extra the request goes out with no params. Malformed JSON throws in
            // the JSONObject constructor before any key is copied; it is logged below and the
            // request is still sent.
            if (open != null) {
                param = JSONObject(open)

                val keys = param.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    protocol.setParam(key, param.get(key))
                }
            }
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] opens Exception: $e")
        }

        protocol.request { opens -> callback(opens) }
    }

    /**
     * Requests the sender ids for the configured app id. The callback receives both the response
     * object and its senderIds list, which may be null.
     */
    fun senderId(callback: (senderId: SenderId, senderIds: java.util.ArrayList<String>?) -> Unit) {
        val protocol = Protocol<SenderId> { SenderId() }

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] sender Exception: $e")
        }

        protocol.request { senderId -> callback(senderId, senderId.response.senderIds) }
    }

    /**
     * Registers the stored push token of the chosen service with the server. Returns false without
     * sending when that token is null or blank, or when the account's vid, uid and did are all
     * null. Otherwise it sends the request and returns true, even when an exception cut the
     * parameter setup short.
     */
    fun tokens(
            hiveAccount: HiveLifecycle.HiveAccount?,
            remotePush: Push.RemotePush?, remotePushType: PushImpl.RemotePushType,
            logMessage: String, callback: (tokens: Tokens) -> Unit): Boolean {
        val protocol = Protocol<Tokens> { Tokens() }

        try {
            val account = if (hiveAccount == null) HiveLifecycle.account else hiveAccount

            // remote push
            val pushHolder: Push.RemotePush =
                    when (remotePush) {
                        // Without explicit settings, the consent flags come from stored strings
                        // that default to "false". toBoolean yields true only for "true", ignoring
                        // case, so a missing or any other value means no consent.
                        null -> {
                            val normalNotice = Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE, "false").toBoolean()
                            val normalNight = Property.INSTANCE.getValue(PushKeys.IS_AGREE_NIGHT, "false").toBoolean()
                            Push.RemotePush(normalNotice, normalNight)
                        }
                        else -> remotePush
                    }

            // market, token
            val market: String
            val token: String?
            val senderId: String?
            when(remotePushType) {
                PushImpl.RemotePushType.FCM -> {
                    market = "google"
                    token = Property.INSTANCE.getValue(PushKeys.REGID_FCM)
                    senderId = Property.INSTANCE.getValue(PushKeys.FCM_SENDER_ID) // nullable
                }
                PushImpl.RemotePushType.ADM -> {
                    market = "amazon"
                    token = Property.INSTANCE.getValue(PushKeys.REGID_AMAZON)
                    senderId = null
                }
                PushImpl.RemotePushType.FA2U -> {
                    market = "facebook"
                    token = Property.INSTANCE.getValue(PushKeys.REGID_FACEBOOK)
                    senderId = null
                }
            }
            if (token.isNullOrBlank()) {
                LoggerImpl.w(Push.TAG, "[PushNetwork.tokens] Push ($remotePushType) regId is empty.")
                return false
            }

            // device
            val device = JSONObject()
            try {
                device.put(HiveKeys.KEY_country, Android.country)
                device.put(HiveKeys.KEY_language, Android.language)
                device.put(HiveKeys.KEY_model, Android.deviceModel)
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (device) Exception: $e")
            }

            // identifier
            val identifier = JSONObject()
            try {
                if ("v1" == account.vidType) {
                    identifier.put(HiveKeys.KEY_vid, account.vid)
                } else if ("v4" == account.vidType) {
                    identifier.put(HiveKeys.KEY_playerId, account.vid)
                }

                if (!account.uid.isNullOrBlank()) {
                    identifier.put(HiveKeys.KEY_uid, account.uid)
                }

                // Same did fallback as in agreementInfo, so a lifecycle did filled in here counts
                // in the emptiness check below.
                if (!account.did.isNullOrBlank()) {
                    identifier.put(HiveKeys.KEY_did, account.did)
                } else {
                    val lifecycleDid = HiveLifecycle.did
                    if (!lifecycleDid.isNullOrBlank()) {
                        identifier.put(HiveKeys.KEY_did, lifecycleDid)
                        account.did = lifecycleDid
                    }
                }
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (identifier) Exception: $e")
            }

            // Only null ids count as missing. A blank uid or did is left out above yet still
            // passes this check. A vid with an unknown vidType also counts as present, though it
            // was not sent.
            if (account.vid == null && account.uid == null && account.did == null) {
                LoggerImpl.w(Push.TAG, "[PushNetwork.tokens] Push ($remotePushType) identifier is empty.")
                return false
            }

            // agreement
            val agreement = JSONObject()
            try {
                // Consent is sent as 1 or 0 rather than as a boolean.
                agreement.put(HiveKeys.KEY_notice, if (pushHolder.isAgreeNotice) 1 else 0)
                agreement.put(HiveKeys.KEY_night, if (pushHolder.isAgreeNight) 1 else 0)
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (agreement) Exception: $e")
            }

            // app
            val app = JSONObject()
            try {
                app.put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                app.put(HiveKeys.KEY_app_version_display, Android.appVersion)
                app.put(HiveKeys.KEY_version, Android.appVersion)
                app.put(HiveKeys.KEY_sdk_version, Configuration.getHiveSDKVersion())
                app.put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                app.put(HiveKeys.KEY_server_id, ConfigurationImpl.serverId)
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (app) Exception: $e")
            }

            // timezone
            val timezone = ConfigurationImpl.hiveTimeZone

            // log
            val log = JSONObject()
            try {
                // Unix time in whole seconds, truncated: 12,345 ms becomes 12.
                val timestamp = System.currentTimeMillis() / 1000

                log.put(HiveKeys.KEY_msg, logMessage)
                log.put(HiveKeys.KEY_timestamp, timestamp)
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (log) Exception: $e")
            }

            protocol.setParam(HiveKeys.KEY_os, "android")
            protocol.setParam(HiveKeys.KEY_market, market)
            protocol.setParam(HiveKeys.KEY_token, token)

            if (!senderId.isNullOrBlank()) {
                protocol.setParam(HiveKeys.KEY_senderId, senderId)
            }

            protocol.setParam(HiveKeys.KEY_device, device)
            protocol.setParam(HiveKeys.KEY_identifier, identifier)
            protocol.setParam(HiveKeys.KEY_agreement, agreement)

            protocol.setParam(HiveKeys.KEY_app, app)
            protocol.setParam(HiveKeys.KEY_timezone, timezone)
            protocol.setParam(HiveKeys.KEY_log, log)

            // oauth token
            val oauth = HiveLifecycle.account.oauthToken
            if (oauth != null) {
                protocol.setOauthToken(oauth)
            }
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] tokens Exception: $e")
        }

        protocol.request { tokens -> callback(tokens) }

        return true
    }
}
