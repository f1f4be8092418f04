/*
 * Implements the Hive membership provider on top of the shared Property store, using five authv4
 * keys for uid, sessions and profile. getSession, login's web view callbacks and logout write
 * these keys, and the getters read them back as blank strings when unset. getSession sends a
 * GetSession protocol request built from app, device and player fields and stores the sessions it
 * returns. login posts similar JSON to a membership web page hosted in a HiveUiActivity, and
 * reports the stored values when the page finishes. Every write is followed by writeProperties so
 * the change is persisted.
 */
package com.galvivo.module.hivemembership

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.Const
import com.galvivo.authv4.webviewflow.AuthV4MembershipView
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Platform
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.provider.ProviderHiveMembership
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.membership.GetSession
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject
import unnamed.ExceptionMessage
import unnamed.PrefixedExceptionLogger
import unnamed.ServiceLocator

internal class HiveModuleHiveMembership : ProviderHiveMembership {
    /**
     * Property store keys shared by all readers and writers below; renaming one breaks the round
     * trip between the writers and the getters.
     */
    private val HIVE_UID = "authv4.hive_uid"
    private val HIVE_SESSION = "authv4.hive_session"
    private val HIVE_MEMBER_SESSION = "authv4.hive_member_session"
    private val HIVE_PROFILE_NAME = "authv4.hive_profile_name"
    private val HIVE_PROFILE_IMG = "authv4.hive_profile_img"

    override fun getHiveSession(): String {
        // orEmpty maps an unset key to an empty string, so a caller gets the same value for "never
        // set" and "cleared by logout".
        return Property.INSTANCE.getValue(HIVE_SESSION).orEmpty()
    }

    override fun getMemberSession(): String {
        return Property.INSTANCE.getValue(HIVE_MEMBER_SESSION).orEmpty()
    }

    override fun getProfileImg(): String {
        return Property.INSTANCE.getValue(HIVE_PROFILE_IMG).orEmpty()
    }

    override fun getProfileName(): String {
        return Property.INSTANCE.getValue(HIVE_PROFILE_NAME).orEmpty()
    }

    override fun getSession(
        playerInfo: AuthV4.PlayerInfo,
        callback: (GetSession, String, String) -> Unit
    ) {
        // The protocol is given a factory lambda that creates the GetSession instance through
        // ServiceLocator.
        val protocol = Protocol { ServiceLocator.newInstance(GetSession::class.java, null, null) as GetSession }
        // Errors while setting parameters are only logged. The request below is still sent with
        // whatever parameters were set before the exception.
        try {
            protocol.setParam(KEY_appid, ConfigurationImpl.getAppId())
            protocol.setParam(KEY_did, HiveLifecycle.getDid())
            protocol.setParam(KEY_sdk_version, Const.HIVE_SDK_VERSION)
            protocol.setParam(KEY_os_version, Android.OSVersion)
            protocol.setParam(KEY_os_api_level, Android.OSVersionCode)
            protocol.setParam(KEY_os, Platform.getPlatform())
            protocol.setParam(KEY_device_model, Android.deviceModel)
            protocol.setParam(KEY_country, Android.getCountry())

            protocol.setParam(KEY_player_id, playerInfo.playerId)
            protocol.setParam(KEY_player_token, playerInfo.playerToken)

            // The player token goes out twice: once as the player_token parameter and once as the
            // Authorization header.
            protocol.setHeader(KEY_Authorization, playerInfo.playerToken)

            //oauth token
            HiveLifecycle.getAccount().oauthToken?.let {
                protocol.setOauthToken(it)
            }
        } catch (e: Exception) {
            PrefixedExceptionLogger.log("[HiveModuleHiveMembership] getSession Exception: ", e, LoggerImpl)
        }
        // Both sessions are stored only when hiveSession is non-blank, so a blank response keeps
        // the previously stored values. The callback runs in every case and receives the raw
        // response values, not the stored ones.
        protocol.request { session ->
            val hiveSession = session.response.hiveSession
            val memberSession = session.response.memberSession
            if (hiveSession.isNotBlank()) {
                Property.INSTANCE.setValue(HIVE_SESSION, hiveSession)
                Property.INSTANCE.setValue(HIVE_MEMBER_SESSION, memberSession)
                Property.INSTANCE.writeProperties()
            }

            callback(session, hiveSession, memberSession)
        }
    }

    override fun getUid(): String {
        return Property.INSTANCE.getValue(HIVE_UID).orEmpty()
    }

    override fun getVersionInfo(): Map<String, String> {
        // Reports a fixed version string instead of reading a properties resource as the Google
        // module does.
        return hashMapOf(ModuleCheckName.hive_Authv4_Hive_Membership to "26.6.0")
    }

    override fun login(
        activity: Activity,
        playerInfo: AuthV4.PlayerInfo?,
        did: String?,
        listener: (String?, String?, String?) -> Unit
    ) {
        LoggerImpl.dL("[HiveModuleHiveMembership] login: $playerInfo, did: $did")
        LoggerImpl.dR("[HiveModuleHiveMembership] login")

        // A null or blank stored member session is sent as the literal "init". For example, right
        // after logout() sets it to "", the next login posts member = "init".
        val member = Property.INSTANCE.getValue(HIVE_MEMBER_SESSION).let {
            when {
                it == null -> {
                    "init"
                }
                it.isBlank() -> {
                    "init"
                }
                else -> it
            }
        }

        // The post data is built as a JSON object and serialized to a string. With no playerInfo,
        // player_id is sent as JSONObject.NULL rather than being left out.
        val data = JSONObject().putCI().apply {
            try {
                put(KEY_appid, ConfigurationImpl.getAppId())
                put(KEY_did, did)
                put(KEY_sdk_version, Const.HIVE_SDK_VERSION)
                put(KEY_os_version, Android.OSVersion)
                put(KEY_os_api_level, Android.OSVersionCode.toString())
                put(KEY_os, Platform.getPlatform())
                put(KEY_device_model, Android.deviceModel)
                put(KEY_country, Android.getCountry())
                put(KEY_game_language, ConfigurationImpl.getHiveLanguage())

                put(KEY_player_id, playerInfo?.playerId ?: JSONObject.NULL)
                put(KEY_member, member)

                LoggerImpl.dL("[HiveModuleHiveMembership] Login, post data. \n\n${this.toString(4)}\n\n")
                LoggerImpl.dR("[HiveModuleHiveMembership] Login, post data.")

            } catch (e: Exception) {
                // If building any field throws, the listener receives three nulls and login
                // returns before any UI is launched. The return exits login itself because apply
                // is inline.
                LoggerImpl.w(ExceptionMessage.build("[HiveModuleHiveMembership] Login, invalid post data. ", e))

                listener(null, null, null)
                return
            }
        }.toString()

        // The membership web view lives inside a HiveUiActivity: this lifecycle object creates the
        // view in onCreate, forwards back presses to it, and dismisses it in onDestroy.
        HiveUiActivity.launch(activity, Intent(), object : OnActivityLifecycle() {
            // Assigned in onCreate; onBackPressed and onDestroy read it, so they rely on onCreate
            // having run first.
            lateinit var authV4MembershipView: AuthV4MembershipView

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)

                authV4MembershipView =
                    AuthV4MembershipView(
                        activity,
                        UrlManager.Membership.login,
                        data,
                        "hive",
                        object : AuthV4MembershipView.HiveMembershipListener {
                            override fun onReceivedError(
                                errorCode: Int,
                                description: String?,
                                failingURL: String?
                            ) {
                                // On a load error the listener receives three nulls and the host
                                // activity is closed.
                                LoggerImpl.w("[HiveModuleHiveMembership] onReceivedError : errorCode : $errorCode description : $description failingURL : $failingURL")
                                listener(null, null, null)
                                activity.finish()
                            }

                            override fun onWebViewFinish(schemeURL: String?) {
                                // The listener gets what is in the Property store at this moment.
                                // That is the values saved by onLogin during this page, or
                                // whatever was already stored, or nulls for unset keys.
                                LoggerImpl.dL("[HiveModuleHiveMembership] onWebViewFinish : $schemeURL")
                                LoggerImpl.dR("[HiveModuleHiveMembership] onWebViewFinish")
                                val hiveUid = Property.INSTANCE.getValue(HIVE_UID)
                                val hiveSession = Property.INSTANCE.getValue(HIVE_SESSION)
                                val memberSession = Property.INSTANCE.getValue(HIVE_MEMBER_SESSION)
                                listener(hiveUid, hiveSession, memberSession)
                                activity.finish()
                            }

                            override fun onLogin(
                                hiveUid: String?,
                                hiveSession: String?,
                                memberSession: String?,
                                profileName: String?,
                                profileImg: String?
                            ) {
                                // Only persists the values. The listener is called later by
                                // onWebViewFinish, which reads these keys back.
                                LoggerImpl.d("[HiveModuleHiveMembership] onLogin")
                                Property.INSTANCE.setValue(HIVE_UID, hiveUid)
                                Property.INSTANCE.setValue(HIVE_SESSION, hiveSession)
                                Property.INSTANCE.setValue(HIVE_MEMBER_SESSION, memberSession)
                                Property.INSTANCE.setValue(HIVE_PROFILE_NAME, profileName)
                                Property.INSTANCE.setValue(HIVE_PROFILE_IMG, profileImg)
                                Property.INSTANCE.writeProperties()
                            }

                            override fun onLogout() {
                                // Keys are cleared to empty strings, not removed, matching
                                // logout() below. The listener is not called here.
                                LoggerImpl.d("[HiveModuleHiveMembership] onLogout")
                                Property.INSTANCE.setValue(HIVE_UID, "")
                                Property.INSTANCE.setValue(HIVE_SESSION, "")
                                Property.INSTANCE.setValue(HIVE_MEMBER_SESSION, "")
                                Property.INSTANCE.setValue(HIVE_PROFILE_NAME, "")
                                Property.INSTANCE.setValue(HIVE_PROFILE_IMG, "")
                                Property.INSTANCE.writeProperties()
                            }
                        })
                authV4MembershipView.show()
            }

            override fun onBackPressed(): Boolean {
                // Back handling is delegated entirely to the web view, and its result is returned
                // unchanged.
                return authV4MembershipView.onBackPressed()
            }

            override fun onDestroy(activity: Activity) {
                // The view is dismissed here only when isCalledFinish is false. The error and
                // finish callbacks above end by calling finish on the activity.
                if (!isCalledFinish) authV4MembershipView.dismiss()
                super.onDestroy(activity)
            }
        })
    }

    override fun logout(): Boolean {
        // Clears all five keys, the same set onLogout clears, then returns whatever
        // writeProperties reports.
        LoggerImpl.dR("[HiveModuleHiveMembership] logout")
        Property.INSTANCE.setValue(HIVE_UID, "")
        Property.INSTANCE.setValue(HIVE_SESSION, "")
        Property.INSTANCE.setValue(HIVE_MEMBER_SESSION, "")
        Property.INSTANCE.setValue(HIVE_PROFILE_NAME, "")
        Property.INSTANCE.setValue(HIVE_PROFILE_IMG, "")
        return Property.INSTANCE.writeProperties()
    }
}
