package com.galvivo.authv4

import android.os.Handler
import android.os.Looper
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.module.interfaces.HiveDeviceManagement
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import org.json.JSONArray
import org.json.JSONObject

internal object AuthV4Impl : HiveAuthV4 {

    /**
     * While true, showSignIn and showConflictSelection refuse to start and report IN_PROGRESS.
     */
    internal var isInProgressSign: Boolean = false
    internal var isSetup: Boolean = false
    internal val mainLooperHandler: Handler = Handler(Looper.getMainLooper()) // Main Looper Handler
    private var playerInfo: AuthV4.PlayerInfo? = null // Last session player info.
    internal var recentConflictPlayerInfo: AuthV4.PlayerInfo? = null // Recent Conflict player info.
    internal var recentCustomSignInAuthKey: String? = null // Recent Custom SignIn Auth Key.

    fun showConflictSelection(currentPlayerData: Map<String, Any>?,
                              conflictPlayerData: Map<String, Any>?,
                              listener: AuthV4.AuthV4SignInListener?) {

        val fApiName: String = LoggerImpl.getCallMethodName(2)
        // These fields are read once, so the checks and the post data below all see the same
        // values.
        val fPlayerInfo: AuthV4.ProfileInfo? = playerInfo
        val fRecentConflictPlayerInfo: AuthV4.PlayerInfo? = recentConflictPlayerInfo
        val fRecentCustomSignInAuthKey: String? = recentCustomSignInAuthKey

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showConflictSelection] AuthV4SignInListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] Need AuthV4 setup first")
            val signInResult = ResultAPI(ResultAPI.NEED_INITIALIZE, Code.AuthV4NotInitialized, "[showConflictSelection] Need AuthV4 setup first")
            onSignInFinish(signInResult, null, fApiName, listener)
            return
        }
        if (isInProgressSign) {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] Sign is already in progress")
            val signInResult = ResultAPI(ResultAPI.IN_PROGRESS, Code.AuthV4InProgress, "[showConflictSelection] Sign is already in progress")
            onSignInFinish(signInResult, null, fApiName, listener)
            return
        }
        if (fPlayerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] Need sign in first.")
            val signInResult = ResultAPI(ResultAPI.INVALID_SESSION, Code.AuthV4NeedSignIn, "[showConflictSelection] Need sign in first.")
            onSignInFinish(signInResult, null, fApiName, listener)
            return
        }
        if (fRecentConflictPlayerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] Conflict PlayerInfo is null.")
            val signInResult = ResultAPI(ResultAPI.INVALID_PARAM, Code.AuthV4InvalidConflictInfo, "[showConflictSelection] Conflict PlayerInfo is null.")
            onSignInFinish(signInResult, null, fApiName, listener)
            return
        }
        // One of the two maps may be null, but not both.
        if (currentPlayerData == null && conflictPlayerData == null) {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] currentPlayerData, conflictPlayerData is null.")
            val signInResult = ResultAPI(ResultAPI.INVALID_PARAM, Code.AuthV4InvalidConflictInfo, "[showConflictSelection] currentPlayerData, conflictPlayerData is null.")
            onSignInFinish(signInResult, null, fApiName, listener)
            return
        }

        // RECENT CUSTOM_SIGN_IN 일때 구성
        val conflictProviderInfo: AuthV4.ProviderInfo?
        conflictProviderInfo = if (fRecentCustomSignInAuthKey != null && fRecentCustomSignInAuthKey.isNotBlank()) {
            fRecentConflictPlayerInfo.customProviderInfoData.values.firstOrNull()
        } else {
            fRecentConflictPlayerInfo.providerInfoData.values.firstOrNull()
        }
        if (conflictProviderInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] Conflict ProviderInfo is null. ")
            val signInResult = ResultAPI(ResultAPI.INVALID_PARAM, Code.AuthV4InvalidConflictInfo, "[showConflictSelection] Conflict ProviderInfo is null. ")
            onSignInFinish(signInResult, null, fApiName, listener)
            return
        }
        val provider: AuthV4.ProviderType = conflictProviderInfo.providerType
        // Set only after every precondition has passed, so the early returns above never leave the
        // flag set.
        isInProgressSign = true

        // Post Data 생성
        val did: String? = Property.INSTANCE.getValue(AuthV4Keys.DID)
        val post: JSONObject = putCI(JSONObject())
        try {
            // Each map is placed by matching its "player_id", not by which parameter it came in.
            // Passing the two swapped still works. A map that matches neither player is dropped.
            // If both maps match the same player, the conflictPlayerData map wins.
            var arg1PlayerData: JSONObject? = null // conflict playerData
            var arg2PlayerData: JSONObject? = null // current playerData
            if (currentPlayerData != null) {
                // A missing "player_id" or a non-Long value throws here. The catch below turns it
                // into an AuthV4JsonException result instead of a crash.
                val playerId = currentPlayerData["player_id"] as Long
                if (fPlayerInfo.playerId == playerId) {
                    arg2PlayerData = Android.mapToJSON(currentPlayerData) as JSONObject
                } else if (fRecentConflictPlayerInfo.playerId == playerId) {
                    arg1PlayerData = Android.mapToJSON(currentPlayerData) as JSONObject
                }
            }
            if (conflictPlayerData != null) {
                val playerId = conflictPlayerData["player_id"] as Long
                if (fPlayerInfo.playerId == playerId) {
                    arg2PlayerData = Android.mapToJSON(conflictPlayerData) as JSONObject
                } else if (fRecentConflictPlayerInfo.playerId == playerId) {
                    arg1PlayerData = Android.mapToJSON(conflictPlayerData) as JSONObject
                }
            }

            post.put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            post.put(HiveKeys.KEY_did, did)
            post.put(HiveKeys.KEY_sdk_version, "4.22.0.4")
            post.put(HiveKeys.KEY_os_version, Android.getOSVersion())
            post.put(HiveKeys.KEY_os_api_level, Android.getOSVersionCode().toString())
            post.put(HiveKeys.KEY_os, Platform.platform)
            post.put(HiveKeys.KEY_device_model, Android.deviceModel)
            post.put(HiveKeys.KEY_country, Android.country)
            post.put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            // The view depends on which sides were matched: both gives "bs", current only gives
            // "bind", conflict only gives "switch". If neither matched, this throws and the catch
            // reports it as invalid post data.
            when {
                (arg1PlayerData != null && arg2PlayerData != null) -> post.put(HiveKeys.KEY_view_id, "bs")
                (arg2PlayerData != null && arg1PlayerData == null) -> post.put(HiveKeys.KEY_view_id, "bind")
                (arg2PlayerData == null && arg1PlayerData != null) -> post.put(HiveKeys.KEY_view_id, "switch")
                else -> throw Exception("currentPlayerData and conflictPlayerData are invaild.")
            }

            val jsonArrPlayerData = JSONArray()
            // The current player is always put first in the array, then the conflict player.
            arg2PlayerData?.let { jsonArrPlayerData.put(it) } // current playerData
            arg1PlayerData?.let { jsonArrPlayerData.put(it) } // conflict playerData
            post.put(HiveKeys.KEY_data, jsonArrPlayerData)
        } catch (e: Exception) {
            // The stack trace is printed only when logging is enabled; the warning log runs either
            // way.
            if (Configuration.useLog) e.printStackTrace()
            val errorMessage = "[selectLogin] invalid post data: $e"
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val signInResult = ResultAPI(ResultAPI.INVALID_PARAM, Code.AuthV4JsonException, errorMessage)
            onSignInFinish(signInResult, null, fApiName, listener)
            return
        }

        // HiveUIActivity 띄우기 위한 호출
        val postData: String = post.toString()
        // The UI receives the post as a JSON string. The callback keeps the provider and listener
        // so the selection result can be delivered to them.
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), showConflictSelectionCallback(postData, provider, listener, fApiName))
    }

    fun showDeviceManagement(listener: AuthV4.AuthV4ShowDeviceManagementListener) {
        LoggerImpl.i("[showDeviceManagement] show")
        val playerInfo = playerInfo
        // The player is treated as a guest when the under-13 age gate is on, when nobody is signed
        // in, or when the player is a guest.
        val isGuest = com.galvivo.core.Configuration.ageGateU13 || playerInfo == null || playerInfo.isGuest

        (HiveModuleManager.getHiveModule(HiveDeviceManagement::class.java.name) as? HiveDeviceManagement)
            ?.run {
                show(
                    HiveActivity.getRecentActivity(),
                    HiveLifecycle.getAccount(),
                    isGuest,
                    showDeviceManagementCallback(listener)
                )
            }
            ?: listener.onAuthV4ShowDeviceManagement(ResultAPI(
                ResultAPI.DEVELOPER_ERROR,
                Code.CommonLibraryMissing,
                "HiveDeviceManagement"))
    }

    override fun showInquiry(listener: AuthV4.AuthV4ShowInquiryListener?) {
        val fApiName: String = LoggerImpl.getCallMethodName(2)

        val fPlayerInfo: AuthV4.PlayerInfo? = playerInfo
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showInquiry] AuthV4ShowInquiryListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showInquiry] Need AuthV4 setup first.")
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, Code.AuthV4NotInitialized, "[showInquiry] Need AuthV4 setup first.")
            // Failures are posted to the main looper, so the listener always runs on the main
            // thread and never runs inside this call.
            mainLooperHandler.post {
                LoggerImpl.i("$fApiName $result")
                listener.onAuthV4ShowInquiry(result)
            }
            return
        }

        // CASE: Membership 로그인 이고 session 값이 없을 때 HiveMember Session 요청
        val membershipProvider: AuthV4.ProviderInfo? = fPlayerInfo?.providerInfoData?.get(AuthV4.ProviderType.HIVE)
        val pHiveSession: String? = Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)
        // A member session is fetched first only for HIVE-provider players with no stored member
        // session. Everyone else goes straight to the inquiry, including when no one is signed in,
        // because fPlayerInfo is not required here.
        val requestHiveSession: Boolean = (membershipProvider != null && (pHiveSession == null || pHiveSession.isBlank()))
        if (requestHiveSession) {
            AuthV4Network.Membership.getSession(fPlayerInfo, showInquiryCallback(fApiName, listener))
        } else {
            internalShowInquiry(fApiName, listener)
        }
    }

    override fun showMyInquiry(listener: AuthV4.AuthV4ShowMyInquiryListener?) {
        val fApiName: String = LoggerImpl.getCallMethodName(2)

        val fPlayerInfo: AuthV4.PlayerInfo? = playerInfo
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showMyInquiry] AuthV4ShowMyInquiryListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showMyInquiry] Need AuthV4 setup first.")
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, Code.AuthV4NotInitialized, "[showMyInquiry] Need AuthV4 setup first.")
            mainLooperHandler.post {
                LoggerImpl.i("$fApiName $result")
                listener.onAuthV4ShowMyInquiry(result)
            }
            return
        }

        val hiveSession: String? = Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)
        // With a stored member session, the inquiry opens regardless of provider. Without one,
        // only a HIVE-provider player can fetch a session; anyone else gets INVALID_SESSION.
        if (!hiveSession.isNullOrBlank())
            internalShowMyInquiry(fApiName, listener)
        else {
            val membershipProvider: AuthV4.ProviderInfo? = fPlayerInfo?.providerInfoData?.get(AuthV4.ProviderType.HIVE)

            // CASE: Membership 로그인 일 때 HiveMember Session 요청
            if (membershipProvider != null) {
                AuthV4Network.Membership.getSession(fPlayerInfo, showMyInquiryCallback(fApiName, listener))
            }
            // CASE: not Membership 로그인 일 때 호출
            else {
                mainLooperHandler.post {
                    val result = ResultAPI(ResultAPI.INVALID_SESSION, Code.AuthV4NeedSignIn, "[showMyInquiry] Need membership sign in.")
                    LoggerImpl.i("$fApiName $result")
                    listener.onAuthV4ShowMyInquiry(result)
                }
            }
        }
    }

    override fun showProfile(playerId: Long, listener: AuthV4.AuthV4ShowProfileListener?) {
        val fApiName: String = LoggerImpl.getCallMethodName(2)

        val fPlayerInfo: AuthV4.PlayerInfo? = playerInfo
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showProfile] AuthV4SignInListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showProfile] Need AuthV4 setup first")
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, Code.AuthV4NotInitialized, "[showProfile] Need AuthV4 setup first")
            mainLooperHandler.post {
                LoggerImpl.i("$fApiName $result")
                listener.onAuthV4ShowProfile(result)
            }
            return
        }
        if (fPlayerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[connect] Need sign in first.")
            val result = ResultAPI(ResultAPI.INVALID_SESSION, Code.AuthV4NeedSignIn, "[connect] Need sign in first.")
            mainLooperHandler.post {
                LoggerImpl.i("$fApiName $result")
                listener.onAuthV4ShowProfile(result)
            }
            return
        }
        // Only positive player ids are accepted; zero and negatives are rejected.
        if (playerId <= 0L) {
            val errorMsg = "[showProfile] invalid player id - $playerId"
            LoggerImpl.w(AuthV4.TAG, errorMsg)
            val result = ResultAPI(ResultAPI.INVALID_PARAM, Code.AuthV4InvalidParamPlayerID, errorMsg)
            mainLooperHandler.post {
                LoggerImpl.i("$fApiName $result")
                listener.onAuthV4ShowProfile(result)
            }
            return
        }

        // CASE: Membership 로그인 이고 session 값이 없을 때 HiveMember Session 요청
        val membershipProvider: AuthV4.ProviderInfo? = fPlayerInfo.providerInfoData[AuthV4.ProviderType.HIVE]
        // This check reads HIVE_SESSION, while the inquiry methods read HIVE_MEMBER_SESSION.
        val pHiveSession: String? = Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION)
        val requestHiveSession: Boolean = (membershipProvider != null && (pHiveSession == null || pHiveSession.isBlank()))
        if (requestHiveSession) {
            AuthV4Network.Membership.getSession(fPlayerInfo, showProfileCallback(fApiName, fPlayerInfo, playerId, listener))
        } else {
            internalShowProfile(fApiName, HiveActivity.getRecentActivity(), fPlayerInfo, playerId, listener)
        }
    }

    fun showSignIn(listener: AuthV4.AuthV4SignInListener?) {
        val fApiName: String = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showSignIn] AuthV4SignInListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showSignIn] Need AuthV4 setup first")
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, Code.AuthV4NotInitialized, "[showSignIn] Need AuthV4 setup first")
            onSignInFinish(result, null, fApiName, listener)
            return
        }
        if (isInProgressSign) {
            LoggerImpl.w(AuthV4.TAG, "[showSignIn] Sign is already in progress")
            val result = ResultAPI(ResultAPI.IN_PROGRESS, Code.AuthV4InProgress, "[showSignIn] Sign is already in progress")
            onSignInFinish(result, null, fApiName, listener)
            return
        }

        // 이미 로그인 상태 여부 체크
        val existSession = AuthV4.PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)) != null || playerInfo != null
        if (existSession) {
            LoggerImpl.w(AuthV4.TAG, "[showSignIn] Already sign in or Exist remain session. please SignOut or SignIn first.")
            val result = ResultAPI(ResultAPI.RESPONSE_FAIL, Code.AuthV4SessionExist, "[showSignIn] Already sign in or Exist remain session. please SignOut or SignIn first.")
            onSignInFinish(result, null, fApiName, listener)
            return
        }

        isInProgressSign = true

        val did: String? = Property.INSTANCE.getValue(AuthV4Keys.DID)
        val post: JSONObject = putCI(JSONObject())

        // A blank or unparsable stored agreement becomes null. A parse error is logged, not
        // reported to the listener.
        val agreementData: JSONArray? = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)?.let {
            try {
                if (it.isNotBlank()) JSONArray(it) else null
            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
                null
            }
        }

        // Post Data 생성
        try {
            post.put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            post.put(HiveKeys.KEY_did, did)
            post.put(HiveKeys.KEY_sdk_version, "4.22.0.4")
            post.put(HiveKeys.KEY_os_version, Android.getOSVersion())
            post.put(HiveKeys.KEY_os_api_level, Android.getOSVersionCode().toString())
            post.put(HiveKeys.KEY_os, Platform.platform)
            post.put(HiveKeys.KEY_device_model, Android.deviceModel)
            post.put(HiveKeys.KEY_country, Android.country)
            post.put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            // JSONObject.NULL keeps the key in the post with a JSON null value. Passing a plain
            // null to org.json would remove the key instead.
            post.put(HiveKeys.KEY_agreement, agreementData ?: JSONObject.NULL)
        } catch (e: Exception) {
            val errorMessage = "[showSignIn] invalid post data. $e"
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val result = ResultAPI(ResultAPI.INVALID_PARAM, Code.AuthV4JsonException, errorMessage)
            onSignInFinish(result, null, fApiName, listener)
            return
        }

        // HiveUIActivity 띄우기 위한 호출
        val postData = post.toString()
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), showSignInCallback(postData, fApiName, listener))
    }
}
