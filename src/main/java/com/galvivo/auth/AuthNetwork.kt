/*
 * Builds the request parameter sets for two groups of auth server calls: the active-user API
 * (agreements, download report, notices, whitelist domains, referrer, session logs, device ID
 * update) and the login center (guest and account login, code-to-token exchange, uid and vid
 * lookup, logout, sign out, update). Each method creates a fresh Protocol and reads device facts
 * from Android, app identity from the configuration objects, and stored state from Property and
 * HiveLifecycle. It fills the Protocol with setParam inside a try block, so a failing lookup is
 * logged or swallowed and the partly filled protocol is still used. Most methods return the
 * Protocol unsent, leaving the caller to send it and handle the response; getNotice,
 * getWhiteListDomainByActiveUser and referrer send it themselves and pass the result to a
 * callback. Several login center calls share one rule for choosing credentials: stored account
 * values win over stored guest values, field by field.
 */
package com.galvivo.auth

import com.galvivo.Auth

import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.Const
import com.galvivo.analytics.AnalyticsReferrerSender
import com.galvivo.Auth.AuthMaintenanceActionType
import com.galvivo.Auth.AuthMaintenanceExtraButton
import com.galvivo.Auth.AuthMaintenanceInfo
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.configuration.ModuleChecker
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.core.StringUtil
import com.galvivo.core.put
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.activeuser.Agreement
import com.galvivo.protocol.activeuser.Download
import com.galvivo.protocol.activeuser.GetAgreement
import com.galvivo.protocol.activeuser.GetNotice
import com.galvivo.protocol.activeuser.GetWhiteListDomainByActiveUser
import com.galvivo.protocol.activeuser.Referrer
import com.galvivo.protocol.activeuser.SessionLog
import com.galvivo.protocol.activeuser.UpdateDid
import com.galvivo.protocol.logincenter.GetUid
import com.galvivo.protocol.logincenter.GetVid
import com.galvivo.protocol.logincenter.GuestLogin
import com.galvivo.protocol.logincenter.Login
import com.galvivo.protocol.logincenter.Logout
import com.galvivo.protocol.logincenter.OauthToken
import com.galvivo.protocol.logincenter.PreLogin
import com.galvivo.protocol.logincenter.SignOut
import com.galvivo.protocol.logincenter.Update
import com.galvivo.social.SocialKeys
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.userengagement.appendQueryParameters
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no fields, so every call reads the current stored state again and returns a new,
 * independent Protocol.
 */
internal object AuthNetwork {

    /**
     * Builders for the active-user API. Each one sets KEY_api to the name of the call. The
     * LoginCenter builders below set no KEY_api at all.
     */
    object ActiveUser {

        /**
         * Builds the agreement request without sending it. App, platform and country fields are
         * always set. The did, the scheme data, the extended scheme data and the vid are added
         * only when they are present and non-blank. A device with no stored did or login therefore
         * still gets a request carrying the fixed fields.
         */
        fun agreement(): Protocol<Agreement> {

            val protocol = Protocol<Agreement>()
            // The did and both Property reads happen before the try, so an exception thrown here
            // goes to the caller instead of being logged.
            val did: String? = HiveLifecycle.getDid()
            val agreementSchemeData = Property
                .INSTANCE
                .getValue(AuthKeys.AGREEMENT_SCHEME_DATA)
            val agreementExSchemeData = Property
                .INSTANCE
                .getValue(AuthKeys.AGREEMENT_EX_SCHEME_DATA)

            try {

                protocol.setParam(HiveKeys.KEY_api, "agreement")
                protocol.setParam(HiveKeys.KEY_appid, Configuration.getAppId())
                protocol.setParam(HiveKeys.KEY_appversion, Android.getAppVersion())
                protocol.setParam(HiveKeys.KEY_app_version_display, Android.getAppVersion())
                protocol.setParam(HiveKeys.KEY_platform, Platform.getPlatform())
                did?.takeIf {
                    it.isNotBlank()
                }?.let {
                    protocol.setParam(HiveKeys.KEY_did, it)
                }
                protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
                agreementSchemeData?.takeIf {
                    it.isNotBlank()
                }?.let {
                    // Scheme 정보
                    protocol.setParam(HiveKeys.KEY_agreement, it)
                }
                agreementExSchemeData?.takeIf {
                    it.isNotBlank()
                }?.let {
                    // 확장 Scheme 정보
                    protocol.setParam(HiveKeys.KEY_agreement_ex, it)
                }
                // The vid is sent only when the current login vid is non-null and non-blank. A
                // guest or logged-out state leaves the key unset.
                AuthImpl.getCurrentLoginVid()?.takeIf {
                    it.isNotBlank()
                }?.let {
                    // login 된 계정 정보
                    protocol.setParam(HiveKeys.KEY_vid, AuthImpl.getCurrentLoginVid())
                }

                // The account's OAuth token is attached only when the account has one. Otherwise
                // the protocol is returned without a token being set.
                HiveLifecycle.getAccount().oauthToken?.let {
                    protocol.setOauthToken(it)
                }

            } catch (e: Exception) {
                LoggerImpl.e(Auth.TAG, "[AuthNetwork] agreement Exception: $e")
            }

            return protocol
        }

        /**
         * Builds the download report without sending it. It combines device identity, the
         * ad-tracking state, the referrer and a JSON object of SDK version details.
         */
        fun download(): Protocol<Download> {

            val protocol = Protocol<Download>()
            val did: String? = HiveLifecycle.getDid()
            val analyticsData = AnalyticsReferrerSender.referrer
            val versionInfo = JSONObject()

            // The version info is built in its own try, so a failure here (only printed) leaves
            // versionInfo partly filled. The parameters below are still set, and they carry
            // whatever entries were added before the failure.
            try {
                versionInfo.put(
                    HiveKeys.KEY_hivev4,
                    Const.HIVE_SDK_VERSION
                )
                versionInfo.put(
                    HiveKeys.KEY_interface_version,
                    com.galvivo.core.Configuration.getInterfaceVersion()
                )
                versionInfo.put(
                    HiveKeys.KEY_build_time,
                    com.galvivo.core.Configuration.getSdkBuildTime()
                )
                versionInfo.put(
                    HiveKeys.KEY_track,
                    com.galvivo.core.Configuration.getTrackVersion()
                )
                // ModuleChecker adds its module version entries to the same JSON object, after the
                // core SDK fields.
                ModuleChecker.includeJsonDataHiveModuleVersionInfo(
                    versionInfo
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {

                protocol.setParam(HiveKeys.KEY_api, "download")
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.getAppId())
                protocol.setParam(HiveKeys.KEY_appversion, Android.getAppVersion())
                protocol.setParam(HiveKeys.KEY_app_version_display, Android.getAppVersion())
                protocol.setParam(HiveKeys.KEY_platform, Platform.getPlatform())
                // Unlike agreement, this method passes the did and the other device values as they
                // are, without a blank check.
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_mdn, Android.getMobileDeviceNumber())
                protocol.setParam(HiveKeys.KEY_osversion, Android.getOSVersion())
                protocol.setParam(HiveKeys.KEY_device, Android.getDeviceModel())
                protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
                // Rooting is sent as the string "1" or "0". The emulator flag is passed as
                // whatever isEmulator returns.
                protocol.setParam(HiveKeys.KEY_hacking, if (Android.isRooting()) "1" else "0")
                protocol.setParam(HiveKeys.KEY_emulator, Android.isEmulator())
                protocol.setParam(HiveKeys.KEY_referrer, analyticsData)
                protocol.setParam(HiveKeys.KEY_versions, versionInfo)
                protocol.setParam(HiveKeys.KEY_advertising_id, Android.getAdvertisingId())
                protocol.setParam(HiveKeys.KEY_is_limit_ad_tracking, Android.isLimitAdTracking())
                // The zone is sent by its name, not by the zone object itself.
                protocol.setParam(HiveKeys.KEY_zone, ConfigurationImpl.getZone().name)

            } catch (e: Exception) {
                LoggerImpl.e(Auth.TAG, "[AuthNetwork] download Exception: $e")
            }

            return protocol
        }

        /**
         * Builds the get_agreement request without sending it. The did is added only when it is
         * non-blank. The agreement version is fixed, and the extended agreement state is sent as
         * KEY_agreement_sms.
         */
        fun getAgreement(): Protocol<GetAgreement> {

            val protocol = Protocol<GetAgreement>()
            val did: String? = HiveLifecycle.getDid()
            // The stored state is a string. It is sent as an Int when it parses, and as
            // JSONObject.NULL when it is missing or not a number. For example, "1" becomes 1,
            // while "yes" or no stored value becomes NULL. This means the value passed is an
            // explicit JSON null, not a Kotlin null.
            val agreementExState = Property.INSTANCE
                .getValue(AuthKeys.AGREEMENT_EX_STATE)
                ?.let {
                    try {
                        it.toInt()
                    } catch (e: Exception) {
                        JSONObject.NULL
                    }
                } ?: JSONObject.NULL

            try {

                protocol.setParam(HiveKeys.KEY_api, "get_agreement")
                protocol.setParam(HiveKeys.KEY_appid, Configuration.getAppId())
                protocol.setParam(HiveKeys.KEY_appversion, Android.getAppVersion())
                protocol.setParam(HiveKeys.KEY_app_version_display, Android.getAppVersion())
                protocol.setParam(HiveKeys.KEY_platform, Platform.getPlatform())
                did?.takeIf {
                    it.isNotBlank()
                }?.let {
                    protocol.setParam(HiveKeys.KEY_did, it)
                }
                protocol.setParam(HiveKeys.KEY_mdn, Android.getMobileDeviceNumber())
                protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
                // The agreement version is always sent as 0, whatever the stored state.
                protocol.setParam(HiveKeys.KEY_agreement_version, 0)
                protocol.setParam(HiveKeys.KEY_agreement_sms, agreementExState)

            } catch (e: Exception) {
                LoggerImpl.e(Auth.TAG, "[AuthNetwork] getAgreement Exception: $e")
            }

            return protocol
        }

        /**
         * Sends the get_notice request and always invokes method exactly once with the response.
         * The second argument is a parsed AuthMaintenanceInfo only on success; otherwise it is
         * null.
         */
        @Suppress("DEPRECATION")
        fun getNotice(method: (successInfo: GetNotice, apiError: AuthMaintenanceInfo?) -> Unit) {

            val protocol = Protocol<GetNotice>()
            val did: String? = HiveLifecycle.getDid()
            // The timestamp is local wall-clock time in ms: UTC millis plus the default zone's
            // current offset, which includes daylight saving. At UTC+9 the offset is 32,400,000
            // ms, so the timestamp runs 9 hours ahead of UTC millis.
            val currentTime: Long = System.currentTimeMillis()
            val offset: Int = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            val timestamp: Long = currentTime + offset

            try {

                protocol.setParam(HiveKeys.KEY_api, "get_notice")
                protocol.setParam(HiveKeys.KEY_appid, Configuration.getAppId())
                protocol.setParam(HiveKeys.KEY_appversion, Android.getAppVersion())
                protocol.setParam(HiveKeys.KEY_app_version_display, Android.getAppVersion())
                protocol.setParam(HiveKeys.KEY_platform, Platform.getPlatform())
                did?.takeIf {
                    it.isNotBlank()
                }?.let {
                    protocol.setParam(HiveKeys.KEY_did, it)
                }
                protocol.setParam(HiveKeys.KEY_mdn, Android.getMobileDeviceNumber())
                protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
                // Both values are converted to seconds by integer division. For example, an offset
                // of 32,400,000 ms is sent as 32400, and an offset of -12,600,000 ms is sent as
                // -12600.
                protocol.setParam(HiveKeys.KEY_timestamp, (timestamp / 1000L))
                protocol.setParam(HiveKeys.KEY_timezone_offset, (offset / 1000))

            } catch (e: Exception) {
                LoggerImpl.e(Auth.TAG, "[AuthNetwork] getNotice Exception: $e")
            }

            // The request is sent even if building the parameters above threw, because that
            // exception is only logged.
            protocol.request { notice ->
                if (notice.response.result.isSuccess && notice.response.isSuccess) {
                    val arrayExButtons: JSONArray? = notice.response.button_list

                    method.invoke(
                        notice,
                        AuthMaintenanceInfo(
                            /*type             =*/ notice.response.notice_type,
                            /*title            =*/ notice.response.notice_title,
                            /*content          =*/ notice.response.notice_message,
                            /*confirm          =*/ notice.response.notice_button,
                            /*buttonAction     =*/
                            when (notice.response.notice_action) {
                                1 -> {
                                    AuthMaintenanceActionType.OPEN_URL
                                }
                                2 -> {
                                    AuthMaintenanceActionType.EXIT
                                }
                                3 -> {
                                    AuthMaintenanceActionType.DONE
                                }
                                else -> {
                                    AuthMaintenanceActionType.EXIT
                                }
                            },
                            /*url              =*/ notice.response.notice_url,
                            /*remainTime       =*/ notice.response.remaining_time,
                            /*exButtons        =*/
                            arrayListOf<AuthMaintenanceExtraButton>().also { array ->
                                if (arrayExButtons != null) {
                                    for (idx in 0 until arrayExButtons.length()) {
                                        try {
                                            val exButton = arrayExButtons.optJSONObject(idx)

                                            if (null != exButton) {
                                                array.add(
                                                    AuthMaintenanceExtraButton(
                                                        /*action =*/ AuthMaintenanceActionType.findValue(exButton.optInt("action")) ?: AuthMaintenanceActionType.DONE,
                                                        /*url    =*/ exButton.optString("url"),
                                                        /*button =*/ exButton.optString("button"),
                                                    )
                                                )
                                            }
                                        } catch (e: Exception) {
                                            LoggerImpl.e(Auth.TAG, "[AuthNetwork] getNotice exButtons parse Exception: $e")
                                        }
                                    }
                                }
                            },
                            /*contentString    =*/ notice.response.contentString
                        )
                    )
                } else {
                    method.invoke(notice, null)
                }
            }
        }

        /**
         * Sends the whitelist domain request immediately. The callback always receives the server
         * errno together with the full result, whether the call succeeded or not, so the caller
         * must check errno. This call uses different key names (app_version, os, os_version,
         * sdk_version) from the other active-user calls.
         */
        fun getWhiteListDomainByActiveUser(method: (errNo: Int, GetWhiteListDomainByActiveUser) -> Unit) {

            val protocol = Protocol<GetWhiteListDomainByActiveUser>()
            val currentTime: Long = System.currentTimeMillis()
            val offset: Int = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            val timestamp: Long = currentTime + offset
            // The OS version code is read once here and decides below whether the API level is
            // sent as a number or as JSON null.
            val osVersionCode = Android.getOSVersionCode()

            try {

                protocol.setParam(HiveKeys.KEY_api, "get_whitelist_domain")
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.getAppId())
                protocol.setParam(HiveKeys.KEY_app_version, Android.getAppVersion())
                protocol.setParam(HiveKeys.KEY_app_version_display, Android.getAppVersion())
                protocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
                protocol.setParam(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
                protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                // An OS version code of 0 is sent as JSON null. Any other value is sent as the
                // number itself, for example 33.
                protocol.setParam(HiveKeys.KEY_os_api_level, if (osVersionCode == 0) JSONObject.NULL else osVersionCode )
                // The timestamp and offset are computed as in getNotice: local wall-clock time in
                // seconds and the zone offset in seconds.
                protocol.setParam(HiveKeys.KEY_timestamp, (timestamp / 1000L))
                protocol.setParam(HiveKeys.KEY_timezone_offset, (offset / 1000))

            } catch (e: Exception) {
                LoggerImpl.e(AuthV4.TAG, "[AuthNetwork] getWhiteListDomainWithActiveUser Exception: $e")
            }

            protocol.request { whiteListDomain ->
                method.invoke(
                    /*errNo = */whiteListDomain.response.errno,
                    whiteListDomain
                )
            }
        }

        /**
         * Sends the stored referrer immediately. The callback receives the result whether the send
         * succeeded or failed; success only changes which debug line is logged.
         */
        fun referrer(method: (Referrer) -> Unit) {

            val protocol = Protocol<Referrer>()
            val referrerData = AnalyticsReferrerSender.referrer

            try {

                protocol.setParam(HiveKeys.KEY_api, "referrer")
                // Here appid is the app's package name, with an empty string when that is null,
                // not the configured app id the other calls use.
                protocol.setParam(HiveKeys.KEY_appid, Android.getPackageName() ?: "")
                protocol.setParam(HiveKeys.KEY_appversion, Android.getAppVersion())
                protocol.setParam(HiveKeys.KEY_app_version_display, Android.getAppVersion())
                protocol.setParam(HiveKeys.KEY_referrer, referrerData)

            } catch (e: Exception) {
                LoggerImpl.e("[AuthNetwork] referrer Exception: $e")
            }

            protocol.request { result ->
                if (result.response.isSuccess) {
                    LoggerImpl.d(Auth.TAG, "[AuthNetwork] Send Referrer success")
                } else {
                    LoggerImpl.d(Auth.TAG, "[AuthNetwork] Send Referrer failed")
                }
                method.invoke(result)
            }
        }

        /**
         * Builds the session_log request without sending it. The stored sessions go out as a JSON
         * array, and the did is included only when StringUtil does not treat it as empty.
         */
        fun sessionLog(): Protocol<SessionLog> {

            val protocol = Protocol<SessionLog>()
            val did: String? = HiveLifecycle.getDid()
            // Sessions are stored as a JSON array string. A missing value or text that is not a
            // valid array gives null, and the sessions key is then left out instead of the whole
            // build failing.
            val sessionData = try {
                val sessions: String? = Property.INSTANCE.getValue(AuthKeys.SESSION_DATA)
                if (sessions != null) {
                    JSONArray(sessions)
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }

            try {

                protocol.setParam(HiveKeys.KEY_api, "session_log")
                protocol.setParam(HiveKeys.KEY_appid, Configuration.getAppId())
                if (!StringUtil.isEmptyString(did)) {
                    protocol.setParam(HiveKeys.KEY_did, did)
                }
                if (sessionData != null) {
                    protocol.setParam(HiveKeys.KEY_sessions, sessionData)
                }

            } catch (e: Exception) {
                LoggerImpl.e(Auth.TAG, "[AuthNetwork] sessionLog Exception: $e")
            }

            return protocol
        }

        /**
         * Builds the update_did request without sending it. It sends the full device identity set,
         * including the Android ID, the ad-tracking state and the zone. Every field is set
         * unconditionally, including a null did.
         */
        fun updateDid(): Protocol<UpdateDid> {

            val protocol = Protocol<UpdateDid>()
            val did: String? = HiveLifecycle.getDid()

            try {

                protocol.setParam(HiveKeys.KEY_api, "update_did")
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.getAppId())
                protocol.setParam(HiveKeys.KEY_app_version, Android.getAppVersion())
                protocol.setParam(HiveKeys.KEY_app_version_display, Android.getAppVersion())
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_platform, Platform.getPlatform())
                protocol.setParam(HiveKeys.KEY_mdn, Android.getMobileDeviceNumber())
                protocol.setParam(HiveKeys.KEY_android_id, Android.getAndroidId())
                protocol.setParam(HiveKeys.KEY_osversion, Android.getOSVersion())
                protocol.setParam(HiveKeys.KEY_device, Android.getDeviceModel())
                protocol.setParam(HiveKeys.KEY_hacking, if (Android.isRooting()) "1" else "0")
                protocol.setParam(HiveKeys.KEY_emulator, Android.isEmulator())
                protocol.setParam(HiveKeys.KEY_advertising_id, Android.getAdvertisingId())
                protocol.setParam(HiveKeys.KEY_is_limit_ad_tracking, Android.isLimitAdTracking())
                protocol.setParam(HiveKeys.KEY_zone, ConfigurationImpl.getZone().name)
                protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
                // The API level is sent as a string here, for example 33 becomes "33". The
                // whitelist call instead sends a number, or null for 0.
                protocol.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode().toString())

            } catch (e: Exception) {
                LoggerImpl.e(Auth.TAG, "[AuthNetwork] updateDid Exception: $e")
            }

            return protocol
        }

    }

    /**
     * Builders for the login center. None of them set KEY_api. Several send the fixed platform
     * "hub". The login-style calls carry an S256 code challenge, and exchangeCodeToToken carries
     * the verifier.
     */
    object LoginCenter {

        /**
         * Builds an authorization_code grant request for a vid, carrying the code and the code
         * verifier along with the primary client id. Automatic OAuth token refresh is turned off
         * for this protocol. Any Throwable during setup is caught and ignored without logging, and
         * the protocol is returned with whatever was set up to that point.
         */
        fun exchangeCodeToToken(
            vid: String,
            code: String,
            verifier: String
        ): Protocol<OauthToken> {

            val protocol = Protocol<OauthToken>()
            val did: String? = HiveLifecycle.getDid()

            try {
                protocol.setAutoRefreshOauthToken(false)
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.getAppId())
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_vid, vid)
                protocol.setParam(HiveKeys.KEY_grant_type, "authorization_code")
                protocol.setParam(HiveKeys.KEY_client_id, com.galvivo.core.Configuration.getPrimaryClientId())
                protocol.setParam(HiveKeys.KEY_authorization_code, code)
                // Under the OAuth PKCE convention, this verifier must be the one whose S256
                // challenge was sent by guestLogin, login or update.
                protocol.setParam(HiveKeys.KEY_code_verifier, verifier)
            } catch (e: Throwable) { }

            return protocol
        }

        /**
         * Builds a request to look up uids for the given vids without sending it. It authenticates
         * with the current credentials, account first and guest second.
         */
        fun getUid(vidList: ArrayList<String>): Protocol<GetUid> {

            val protocol = Protocol<GetUid>()
            val did: String? = HiveLifecycle.getDid()
            val guestVid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
            val guestVidType = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
            val guestSessionKey = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)
            val accountVid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
            val accountVidType = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID_TYPE)
            val accountSessionKey = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)

            // Vid, vid type and session key each fall back from account to guest on their own. For
            // example, a stored account vid with a blank account session key yields the account
            // vid paired with the guest session key. All three are null when neither store holds a
            // non-blank value, and they are still passed to setParam.
            val vid = if (!accountVid.isNullOrBlank()) {
                accountVid
            } else if (!guestVid.isNullOrBlank()) {
                guestVid
            } else null
            val vidType = if (!accountVidType.isNullOrBlank()) {
                accountVidType
            } else if (!guestVidType.isNullOrBlank()) {
                guestVidType
            } else null
            val sessionKey = if (!accountSessionKey.isNullOrBlank()) {
                accountSessionKey
            } else if (!guestSessionKey.isNullOrBlank()) {
                guestSessionKey
            } else null


            try {

                protocol.setParam(HiveKeys.KEY_appid, Configuration.getAppId())
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_platform, "hub")
                protocol.setParam(HiveKeys.KEY_vid, vid)
                protocol.setParam(HiveKeys.KEY_vid_type, vidType)
                protocol.setParam(HiveKeys.KEY_sessionkey, sessionKey)
                // The JSONArray keeps the order of vidList. An empty list is sent as an empty
                // array.
                val jsonArray = JSONArray(vidList)

                protocol.setParam(HiveKeys.KEY_vid_list, jsonArray)

            } catch (e: Exception) {
                LoggerImpl.e(Auth.TAG, "[AuthNetwork] getUid Exception: $e")
            }

            return protocol
        }

        /**
         * The reverse of getUid: builds a request for the vids of the given uids, using the same
         * credential choice, field by field, of account over guest.
         */
        fun getVid(uidList: ArrayList<String>): Protocol<GetVid> {

            val protocol = Protocol<GetVid>()
            val did: String? = HiveLifecycle.getDid()
            val guestVid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
            val guestVidType = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
            val guestSessionKey = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)
            val accountVid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
            val accountVidType = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID_TYPE)
            val accountSessionKey = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)

            val vid = if (!accountVid.isNullOrBlank()) {
                accountVid
            } else if (!guestVid.isNullOrBlank()) {
                guestVid
            } else null
            val vidType = if (!accountVidType.isNullOrBlank()) {
                accountVidType
            } else if (!guestVidType.isNullOrBlank()) {
                guestVidType
            } else null
            val sessionKey = if (!accountSessionKey.isNullOrBlank()) {
                accountSessionKey
            } else if (!guestSessionKey.isNullOrBlank()) {
                guestSessionKey
            } else null

            try {

                protocol.setParam(HiveKeys.KEY_appid, Configuration.getAppId())
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_platform, "hub")
                protocol.setParam(HiveKeys.KEY_vid, vid)
                protocol.setParam(HiveKeys.KEY_vid_type, vidType)
                protocol.setParam(HiveKeys.KEY_sessionkey, sessionKey)
                // The uid order is kept in the array, and an empty list is sent as an empty array.
                val jsonArray = JSONArray(uidList)

                protocol.setParam(HiveKeys.KEY_uid_list, jsonArray)

            } catch (e: Exception) {
                LoggerImpl.e(Auth.TAG, "[AuthNetwork] getVid Exception: $e")
            }

            return protocol
        }

        /**
         * Builds a guest login request with a PKCE challenge without sending it. It uses only the
         * guest credentials, never the account ones.
         */
        fun guestLogin(challenge: String): Protocol<GuestLogin> {

            val protocol = Protocol<GuestLogin>()
            val did: String? = HiveLifecycle.getDid()
            val guestVid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
            val guestVidType = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
            val guestSessionKey = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)

            try {

                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.getAppId())
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_client_id, com.galvivo.core.Configuration.getPrimaryClientId())
                protocol.setParam(HiveKeys.KEY_code_challenge, challenge)
                // "S256" tells the server that the challenge is the SHA-256 hash of a verifier,
                // which is later presented at the token exchange.
                protocol.setParam(HiveKeys.KEY_code_challenge_method, "S256")

                // Stored guest identity is attached only when both the guest vid and the guest
                // session key are non-blank. The vid type then goes along even if it is blank or
                // null. Otherwise no vid, vid type or session key is set.
                if (!guestVid.isNullOrBlank() && !guestSessionKey.isNullOrBlank()) {
                    protocol.setParam(HiveKeys.KEY_vid, guestVid)
                    protocol.setParam(HiveKeys.KEY_vid_type, guestVidType)
                    protocol.setParam(HiveKeys.KEY_sessionkey, guestSessionKey)
                }

                protocol.setParam(HiveKeys.KEY_country, Android.getCountry())

                protocol.appendQueryParameters(protocol)

            } catch (e: Exception) {
                LoggerImpl.e(Auth.TAG, "[AuthNetwork] guestLogin Exception: $e")
            }

            return protocol
        }

        /**
         * Builds an account login request without sending it. It carries the stored social uid and
         * token, the primary client id and a PKCE challenge. Current credentials are chosen field
         * by field, account first and guest second.
         */
        fun login(challenge: String): Protocol<Login> {

            val protocol = Protocol<Login>()
            val did: String? = HiveLifecycle.getDid()
            val guestVid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
            val guestVidType = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
            val guestSessionKey = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)
            val accountVid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
            val accountVidType = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID_TYPE)
            val accountSessionKey = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)

            val vid = if (!accountVid.isNullOrBlank()) {
                accountVid
            } else if (!guestVid.isNullOrBlank()) {
                guestVid
            } else null
            val vidType = if (!accountVidType.isNullOrBlank()) {
                accountVidType
            } else if (!guestVidType.isNullOrBlank()) {
                guestVidType
            } else null
            val sessionKey = if (!accountSessionKey.isNullOrBlank()) {
                accountSessionKey
            } else if (!guestSessionKey.isNullOrBlank()) {
                guestSessionKey
            } else null

            try {

                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.getAppId())
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_platform, "hub")
                // The uid and its session token are read from Property under SocialKeys and passed
                // as stored, even when null.
                protocol.setParam(HiveKeys.KEY_uid, Property.INSTANCE.getValue(SocialKeys.UID))
                protocol.setParam(HiveKeys.KEY_token, Property.INSTANCE.getValue(SocialKeys.UID_SESSION_TOKEN))
                protocol.setParam(HiveKeys.KEY_client_id, com.galvivo.core.Configuration.getPrimaryClientId())
                protocol.setParam(HiveKeys.KEY_code_challenge, challenge)
                protocol.setParam(HiveKeys.KEY_code_challenge_method, "S256")

                // Credentials are attached only when the resolved vid and session key are both
                // non-blank. In that case the vid type goes along even if it is null. With no
                // stored guest or account session, the request relies on the social uid and token
                // alone.
                if (!vid.isNullOrBlank() && !sessionKey.isNullOrBlank()) {
                    protocol.setParam(HiveKeys.KEY_vid, vid)
                    protocol.setParam(HiveKeys.KEY_vid_type, vidType)
                    protocol.setParam(HiveKeys.KEY_sessionkey, sessionKey)
                }

                protocol.appendQueryParameters(protocol)

            } catch (e: Exception) {
                LoggerImpl.e(Auth.TAG, "[AuthNetwork] login Exception: $e")
            }

            return protocol
        }

        /**
         * Builds a logout request without sending it, using the same account-over-guest choice for
         * each field. All three credential fields are set even when they are null. Exceptions are
         * only printed, not logged.
         */
        fun logout(): Protocol<Logout> {

            val protocol = Protocol<Logout>()
            val did: String? = HiveLifecycle.getDid()
            val guestVid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
            val guestVidType = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
            val guestSessionKey = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)
            val accountVid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
            val accountVidType = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID_TYPE)
            val accountSessionKey = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)

            val vid = if (!accountVid.isNullOrBlank()) {
                accountVid
            } else if (!guestVid.isNullOrBlank()) {
                guestVid
            } else null
            val vidType = if (!accountVidType.isNullOrBlank()) {
                accountVidType
            } else if (!guestVidType.isNullOrBlank()) {
                guestVidType
            } else null
            val sessionKey = if (!accountSessionKey.isNullOrBlank()) {
                accountSessionKey
            } else if (!guestSessionKey.isNullOrBlank()) {
                guestSessionKey
            } else null

            try {

                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.getAppId())
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_vid, vid)
                protocol.setParam(HiveKeys.KEY_vid_type, vidType)
                protocol.setParam(HiveKeys.KEY_sessionkey, sessionKey)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return protocol
        }

        /**
         * Builds a pre-login request without sending it. The appid is always set, and the did is
         * added only when it is non-blank.
         */
        fun preLogin(): Protocol<PreLogin> {

            val protocol = Protocol<PreLogin>()
            val did: String? = HiveLifecycle.getDid()

            try {

                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.getAppId())
                // This return inside the try exits early. For example, a null or blank did gives a
                // protocol that carries only the appid.
                if (did.isNullOrBlank()) return protocol
                protocol.setParam(HiveKeys.KEY_did, did)

            } catch (e: Exception) {
                LoggerImpl.e(Auth.TAG, "[AuthNetwork] preLogin Exception: $e")
            }

            return protocol
        }

        /**
         * Sends the same parameters as logout, with the same credential fallback and the same
         * unconditional fields. The two differ only in the SignOut response type.
         */
        fun signOut(): Protocol<SignOut> {

            val protocol = Protocol<SignOut>()
            val did: String? = HiveLifecycle.getDid()
            val guestVid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
            val guestVidType = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
            val guestSessionKey = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)
            val accountVid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
            val accountVidType = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID_TYPE)
            val accountSessionKey = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)

            val vid = if (!accountVid.isNullOrBlank()) {
                accountVid
            } else if (!guestVid.isNullOrBlank()) {
                guestVid
            } else null
            val vidType = if (!accountVidType.isNullOrBlank()) {
                accountVidType
            } else if (!guestVidType.isNullOrBlank()) {
                guestVidType
            } else null
            val sessionKey = if (!accountSessionKey.isNullOrBlank()) {
                accountSessionKey
            } else if (!guestSessionKey.isNullOrBlank()) {
                guestSessionKey
            } else null

            try {

                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.getAppId())
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_vid, vid)
                protocol.setParam(HiveKeys.KEY_vid_type, vidType)
                protocol.setParam(HiveKeys.KEY_sessionkey, sessionKey)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return protocol
        }

        /**
         * Builds an update request without sending it. It always sends the guest vid, vid type and
         * session key, even when they are null or blank, and never the account ones. The target
         * updateVid goes in KEY_update_vid, together with the social uid and token, the primary
         * client id and an S256 code challenge.
         */
        fun update(
            updateVid: String,
            challenge: String,
        ): Protocol<Update> {

            val protocol = Protocol<Update>()
            val did: String? = HiveLifecycle.getDid()
            val guestVid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
            val guestVidType = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
            val guestSessionKey = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)

            try {

                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.getAppId())
                protocol.setParam(HiveKeys.KEY_did, did)
                // Guest values are sent unconditionally here, unlike guestLogin, which attaches
                // them only when both the guest vid and the guest session key are non-blank.
                protocol.setParam(HiveKeys.KEY_vid, guestVid)
                protocol.setParam(HiveKeys.KEY_vid_type, guestVidType)
                protocol.setParam(HiveKeys.KEY_sessionkey, guestSessionKey)
                protocol.setParam(HiveKeys.KEY_platform, "hub")
                protocol.setParam(HiveKeys.KEY_uid, Property.INSTANCE.getValue(SocialKeys.UID))
                protocol.setParam(HiveKeys.KEY_token, Property.INSTANCE.getValue(SocialKeys.UID_SESSION_TOKEN))
                protocol.setParam(HiveKeys.KEY_update_vid, updateVid)
                protocol.setParam(HiveKeys.KEY_client_id, com.galvivo.core.Configuration.getPrimaryClientId())
                protocol.setParam(HiveKeys.KEY_code_challenge, challenge)
                protocol.setParam(HiveKeys.KEY_code_challenge_method, "S256")

            } catch (e: Exception) {
                LoggerImpl.e(Auth.TAG, "[AuthNetwork] update Exception: $e")
            }

            return protocol
        }

    }

}
