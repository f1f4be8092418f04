/*
 * Adapts an optional membership module, looked up once by class name, to the provider interface
 * for the HIVE type. Login passes the recent activity, the current player info and the lifecycle
 * did to the module. On a full reply it records the uid and sets the logged-in flag, and logout
 * clears both. Profile, token and session values are read from the module on each call rather than
 * cached here, and fall back to blank or null when the module is absent.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4Network
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderHiveMembership
import com.galvivo.standalone.HiveLifecycle

internal object AuthV4ProviderHive : AuthV4ProviderAdapter(AuthV4.ProviderType.HIVE) {
    /**
     * Computed once by lazy. A null lookup or an object of another type leaves it null for this
     * object's lifetime, so every use below must cope with null.
     */
    private val hiveMembership by lazy {
        HiveModuleManager.getHiveModule(ProviderHiveMembership::class.java.name)
            as? ProviderHiveMembership
    }

    override fun getFriends(listener: ProviderFriendsListener) {

        val details = "[Provider $idpType] [getFriends] Hive is not supported provider."
        LoggerImpl.w(details)
        mainThreadHandler.post {
            val resultAPI = ResultAPI(
                -2,
                ResultAPI.Code.AuthV4ProviderNotSupportGetFriends,
                details
            )
            listener.onProviderFriendsListener(resultAPI, null)
        }
    }

    fun getMembershipSession(): String? {
        return hiveMembership?.getMemberSession()
    }

    /**
     * Ignores the module's own ResultAPI and builds the outcome from the reply tag's response
     * instead. The listener runs inside the module's callback, or synchronously with -13 when
     * there is no module.
     */
    fun getMembershipSessionFromPlayerInfo(
        playerInfo: AuthV4.PlayerInfo,
        listener: (ResultAPI) -> Unit
    ) {
        hiveMembership
            ?.getSession(playerInfo) { tag, resultAPI, _ ->
                listener(AuthV4Network.toResultAPI(tag.response))
            } ?: run {
            listener(
                ResultAPI(
                        -13,
                        ResultAPI.Code.CommonLibraryMissing,
                        "HiveMembership does not exist."
                )
            )
        }
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.i("[Provider $idpType] getProfile.")
        // Empty strings are used when the module is missing or returns null, and super.getProfile
        // then runs with these values set.
        userProfileImage = hiveMembership?.getProfileImg() ?: ""
        userName = hiveMembership?.getProfileName() ?: ""
        super.getProfile(listener)
    }

    override fun getProfile() {
        getProfile(null)
    }


    override fun isProvisionalKey(): Boolean {
        return true
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[Provider Hive] Login")

        // A missing module fails synchronously with -13 before the did is read or the module is
        // called.
        if (hiveMembership == null) {
            LoggerImpl.w("[Provider Hive] login - HiveMembership does not exist.")
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HiveMembership does not exist."
                )
            )
            return
        }
        val did = HiveLifecycle.getDid()
        hiveMembership?.login(
            HiveActivity.getRecentActivity(),
            AuthV4Impl.getPlayerInfo(),
            did
        ) { hiveUid, hiveSession, memberSession ->
            val result = if (!hiveUid.isNullOrBlank() && !hiveSession.isNullOrBlank() && !memberSession.isNullOrBlank()) {
                // Only the uid is stored here. The two sessions are not kept, because userToken
                // and getMembershipSession read them back from the module.
                myProviderInfo.providerUserId = hiveUid
                isLogIn = true
                ResultAPI()
            } else {
                // Unless all three of hiveUid, hiveSession and memberSession are non-blank, the
                // outcome is reported as a cancel (-6), and providerUserId and logIn are left as
                // they were.
                ResultAPI(
                    -6,
                    ResultAPI.Code.AuthV4HIVECancel,
                    "Canceled."
                )
            }
            toMainThread(result, listener)
        } ?: kotlin.run {
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HiveMembership does not exist."
                )
            )
        }
    }

    /**
     * A set token is only kept in the field; reading gives the membership's Hive session instead.
     */
    override var userToken: String? = null
        get() = hiveMembership?.getHiveSession()

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d("[Provider Hive] logout")
        // 멤버쉽은 end 인터페이스가 없으므로 CALLBACK 이 즉시 응답 된다.
        hiveMembership?.logout()
        // Cleared even when the module is missing, so the provider reads as logged out as soon as
        // logout returns, before the posted success reaches the listener.
        myProviderInfo.providerUserId = ""
        isLogIn = false

        mainThreadHandler.post {
            LoggerImpl.d("[Provider Hive] logout success.")
            toMainThread(ResultAPI(), listener)
        }
    }

    override fun logout(
        logoutListener: ProviderLogoutListener,
        removeProviderAlso: Boolean
    ) {
        // removeProviderAlso is ignored, so both overloads behave alike.
        logout(logoutListener)
    }
}
