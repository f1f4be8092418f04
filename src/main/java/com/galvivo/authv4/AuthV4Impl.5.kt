package com.galvivo.authv4

import android.os.Handler
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4CheckProviderListener
import com.galvivo.AuthV4.AuthV4ConnectListener
import com.galvivo.AuthV4.AuthV4DisconnectListener
import com.galvivo.AuthV4.AuthV4GetProfileListener
import com.galvivo.AuthV4.AuthV4MaintenanceInfo
import com.galvivo.AuthV4.AuthV4ProviderFriendsListener
import com.galvivo.AuthV4.AuthV4SignOutListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.AuthV4.TAG
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.auth.MaintenanceDialog.MaintenanceExtraButton
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.permission.PermissionImpl
import com.galvivo.ui.Resource
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

object AuthV4Impl : HiveAuthV4 {
    private var idpList: ArrayList<ProviderType> = ArrayList()
    var isSetup: Boolean = false
        private set

    private val mainLooperHandler = Handler(Looper.getMainLooper())

    private var isInProgressSign = false

    private var playerInfo: PlayerInfo? = null

    private var recentConflictPlayerInfo: PlayerInfo? = null

    var isAutoSignIn: Boolean = false
        private set
    var checkProviderListener: AuthV4CheckProviderListener? = null

    /**
     * Synchronized on this object, so checking and setting isInProgressSign cannot interleave with
     * playerDelete or another connect call. Checks run in order: listener, setup, key, sign in
     * progress, session.
     */
    @Synchronized
    fun connectWithAuthKey(authKey: String?, listener: AuthV4ConnectListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        // Read playerInfo once so the null check and the later connect call see the same session
        // even if it is replaced meanwhile.
        val localPlayerInfo = playerInfo

        when {
            // With no listener there is nowhere to report the failure, so it is only logged and
            // nothing else runs.
            listener == null -> {
                LoggerImpl.e(TAG, "[connectWithAuthKey] AuthV4ConnectListener is null.")
            }
            !isSetup -> {
                LoggerImpl.w(TAG, "[connectWithAuthKey] Need AuthV4 setup first.")
                onConnectFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[connectWithAuthKey] Need AuthV4 setup first."), null, fApiName, listener)
                return
            }
            // A key that is empty or whitespace only, such as "  ", is rejected like null.
            authKey == null || authKey.isBlank() -> {
                val resultMessage = "[connectWithAuthKey] this AUTH KEY is invalid. : $authKey"
                LoggerImpl.w(TAG, resultMessage)
                onConnectFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidParam, resultMessage), null, fApiName, listener)
            }
            isInProgressSign -> {
                LoggerImpl.w(TAG, "[connectWithAuthKey] Sign is already in progress.")
                onConnectFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "[connectWithAuthKey] Sign is already in progress."), null, fApiName, listener)
            }
            localPlayerInfo == null -> {
                LoggerImpl.w(TAG, "[connectWithAuthKey] Need sign in first.")
                onConnectFinish(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[connectWithAuthKey] Need sign in first."), null, fApiName, listener)
            }
            else -> {
                // Set before the network call starts so a second connect or delete made meanwhile
                // gets IN_PROGRESS.
                isInProgressSign = true
                internalCustomConnect(localPlayerInfo, authKey, fApiName, listener)
            }
        }
    }

    @Synchronized
    fun disconnect(providerType: ProviderType?, listener: AuthV4DisconnectListener?) {
        // A null providerType is passed on as a null value rather than rejected here.
        disconnect(providerType?.value, listener)
    }

    override fun getHiveModuleName(): String? {
        return super.getHiveModuleName()
    }

    /**
     * 토큰을 발급받을 수 있습니다.
     *
     * @param listener 실행 결과를 받을 수 있습니다.
     */
    fun getHiveTalkPlusLoginToken(listener: AuthV4.AuthV4GetHiveTalkPlusLoginTokenListener) {
        LoggerImpl.i("[HiveTalkPlus] getHiveTalkPlusLoginToken")

        val localPlayerInfo: PlayerInfo? = playerInfo

        // Without a session the listener still gets exactly one callback, with INVALID_SESSION and
        // an empty token.
        localPlayerInfo?.let {
            AuthV4Network.getHiveTalkPlusLoginToken(it, object : CommCallback<NetworkResult<HiveTalkPlusTokenData>> {
                override fun onCallback(networkResult: NetworkResult<HiveTalkPlusTokenData>) {
                    LoggerImpl.i("[HiveTalkPlus] getHiveTalkPlusLoginToken - callback")

                    if (networkResult.code == NetworkResult.Code.NO_ERROR) {
                        val resultCode = ResultAPI.Code.NO_ERROR
                        val resultMessage = "[HiveTalkPlus] getHiveTalkPlusLoginToken - Succeeded to get hive talk plus login token."
                        val resultObject: Any? = networkResult.responseData?.hiveTalkPlusToken
                        LoggerImpl.i(TAG, resultMessage)

                        // The token may be null here if the response carried no data.
                        listener.onAuthV4GetHiveTalkPlusLoginToken(ResultAPI(ResultAPI.SUCCESS, resultCode, resultMessage, resultObject), networkResult.responseData?.hiveTalkPlusToken)
                    } else {
                        val resultCode: ResultAPI.Code = ResultAPI.Code.AuthV4NetworkException
                        val resultMessage = "[HiveTalkPlus] getHiveTalkPlusLoginToken - Failed to get hive talk plus login token. code: ${networkResult.code}, message: ${networkResult.message}"
                        LoggerImpl.w(TAG, resultMessage)

                        // On failure the token is always an empty string, and the result object
                        // holds the network response code.
                        listener.onAuthV4GetHiveTalkPlusLoginToken(ResultAPI(ResultAPI.GENERAL_ERROR, resultCode, resultMessage, networkResult.responseCode), "")
                    }
                }
            })
        } ?: run {
            LoggerImpl.w(TAG, "[HiveTalkPlus] getHiveTalkPlusLoginToken - Does not exist session.")
            listener.onAuthV4GetHiveTalkPlusLoginToken(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[HiveTalkPlus] getHiveTalkPlusLoginToken - Does not exist session."), "")
        }
    }

    fun getIdpList(): ArrayList<ProviderType> {
        // Returns the live internal list, not a copy, so changes made by callers change this
        // object's state.
        return idpList
    }

    fun getMaintenanceModel(authV4MaintenanceInfo: AuthV4MaintenanceInfo,
                            htmlMessage: String,
                            maintenanceDialogType: MaintenanceDialog.MaintenanceDialogType): MaintenanceDialog.MaintenanceModel {
        val actionType = getMaintenanceActionType(authV4MaintenanceInfo.action)

        // Nullable so that an empty list can be replaced by null below.
        var exButtonList: ArrayList<MaintenanceExtraButton>? = ArrayList()

        authV4MaintenanceInfo.exButtons?.let {
            for (exButton in it) {
                exButtonList?.add(MaintenanceDialog.MaintenanceExtraButton(getMaintenanceActionType(exButton.action), exButton.url, exButton.button))
            }
        }

        // The model never receives an empty list: no extra buttons, or an absent exButtons, gives
        // null.
        if (exButtonList?.isEmpty() == true) {
            exButtonList = null
        }
        return MaintenanceDialog.MaintenanceModel(authV4MaintenanceInfo.title, authV4MaintenanceInfo.message, htmlMessage, authV4MaintenanceInfo.button, actionType, authV4MaintenanceInfo.url, authV4MaintenanceInfo.remainingTime,
                authV4MaintenanceInfo.customerButton, authV4MaintenanceInfo.customerLink, authV4MaintenanceInfo.startDate, authV4MaintenanceInfo.endDate, exButtonList, maintenanceDialogType)
    }

    fun getPlayerInfo(): PlayerInfo? {
        return playerInfo
    }

    fun getProfile(playerIdList: ArrayList<Long>?, listener: AuthV4GetProfileListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        val localPlayerInfo = playerInfo

        when {
            listener == null -> {
                LoggerImpl.e(TAG, "[getProfile] AuthV4GetProfileListener is null")
            }
            !isSetup -> {
                LoggerImpl.w(TAG, "[getProfile] Need AuthV4 setup first")
                val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[getProfile] Need AuthV4 setup first")
                // Every early failure is reported on the main thread through a post, never
                // synchronously inside this call.
                mainLooperHandler.post {
                    listener.onAuthV4GetProfile(result, null)
                    LoggerImpl.d(TAG, "$fApiName - resultCode: ${result.resultCode}, message: ${result.message}")
                }
            }
            localPlayerInfo == null -> {
                LoggerImpl.w(TAG, "[connect] Need sign in first.")
                val result = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[connect] Need sign in first.")
                mainLooperHandler.post {
                    listener.onAuthV4GetProfile(result, null)
                    LoggerImpl.d(TAG, "$fApiName - resultCode: ${result.resultCode}, message: ${result.message}")
                }
            }
            playerIdList == null -> {
                LoggerImpl.w(TAG, "[getProfile] player id list is null.")
                val result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidPlayeridList, "[getProfile] player id list is null.")
                mainLooperHandler.post {
                    listener.onAuthV4GetProfile(result, null)
                    LoggerImpl.d(TAG, "$fApiName - resultCode: ${result.resultCode}, message: ${result.message}")
                }
            }
            else -> {
                AuthV4Network.ProfileApi.getPlayer(playerIdList, GetProfileCallback(localPlayerInfo, fApiName, listener))
            }
        }
    }

    fun getProviderFriendsList(providerType: ProviderType, listener: AuthV4ProviderFriendsListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        val localPlayerInfo = playerInfo
        // Resolved before the guards, so the adapter is looked up even when the call then fails on
        // setup or session.
        val providerAdapter: AuthV4ProviderAdapter? = AuthV4ProviderAdapter.getInstance(providerType)
        // Shared holder that ProviderFriendsCallback fills and the worker thread reads after the
        // latch opens.
        val friendMemberList = Ref.ObjectRef<ArrayList<Any>>()
        friendMemberList.element = ArrayList()

        when {
            listener == null -> {
                LoggerImpl.e(TAG, "[getProviderFriendsList] AuthV4ProfileProviderFriendsListener is null.")
            }
            !isSetup -> {
                LoggerImpl.w(TAG, "[getProviderFriendsList] Need AuthV4 setup first.")
                val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[getProviderFriendsList] Need AuthV4 setup first.")
                mainLooperHandler.post {
                    listener.onGetProviderFriendsList(result, providerType, null)
                    LoggerImpl.d(TAG, "$fApiName - resultCode: ${result.resultCode}, message: ${result.message}")
                }
            }
            providerAdapter == null -> {
                LoggerImpl.w(TAG, "[getProviderFriendsList] invalid ProviderType.")
                val result = ResultAPI(ResultAPI.DEVELOPER_ERROR, ResultAPI.Code.CommonLibraryMissing, "[getProviderFriendsList] invalid ProviderType.")
                mainLooperHandler.post {
                    listener.onGetProviderFriendsList(result, providerType, null)
                    LoggerImpl.d(TAG, "$fApiName - resultCode: ${result.resultCode}, message: ${result.message}")
                }
            }
            localPlayerInfo == null -> {
                LoggerImpl.w(TAG, "[getProviderFriendsList] Need sign in first.")
                val result = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[getProviderFriendsList] Need sign in first.")
                mainLooperHandler.post {
                    listener.onGetProviderFriendsList(result, providerType, null)
                    LoggerImpl.d(TAG, "$fApiName - resultCode: ${result.resultCode}, message: ${result.message}")
                }
            }
            else -> {
                // The worker thread waits on this latch until the provider has returned its friends.
                val countDownLatch = CountDownLatch(1)

                when (providerType) {
                    ProviderType.FACEBOOK -> {
                        providerAdapter.getFriends(ProviderFriendsCallback(friendMemberList, listener, providerType, countDownLatch))
                        // The wait runs on a new thread so that the calling thread is never
                        // blocked by the latch.
                        Thread { awaitProviderFriends(countDownLatch, friendMemberList, localPlayerInfo, providerType, listener, fApiName) }.start()
                    }
                    ProviderType.VK -> {
                        providerAdapter.getFriends(ProviderFriendsCallback(friendMemberList, listener, providerType, countDownLatch))
                        Thread { awaitProviderFriends(countDownLatch, friendMemberList, localPlayerInfo, providerType, listener, fApiName) }.start()
                    }
                    else -> {
                        // Only FACEBOOK and VK are handled. Unlike the other failures, this result
                        // is delivered synchronously on the caller's thread.
                        LoggerImpl.w(TAG, "[getProviderFriendsList] try Other provider : Fail.")
                        val result = ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4NotSupportedProviderType, "[getProviderFriendsList] try Other provider : Fail.")
                        listener.onGetProviderFriendsList(result, providerType, null)
                    }
                }
            }
        }
    }

    internal fun memoryReset() {
        // Clears session state only: isSetup and idpList are left unchanged.
        isAutoSignIn = false
        // Clearing this lets a new sign in or delete start even if an earlier one never reported
        // back.
        isInProgressSign = false
        setPlayerInfo(null)
        recentConflictPlayerInfo = null
    }

    fun onSetupCanceled() {
        // Reported as a cancel with an empty message.
        onSetupFail(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4CancelDialog,""))
    }

    /**
     * 플레이어를 지울 수 있습니다.
     *
     * @param listener AuthV4SignOutListener를 세팅할 수 있습니다.
     */
    @Synchronized
    fun playerDelete(listener: AuthV4SignOutListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)


        val localPlayerInfo = playerInfo

        // There is no listener null check here, so a null listener is passed on to
        // onSignOutFinish.
        when {
            !isSetup -> {
                LoggerImpl.w(TAG, "[delete] Need AuthV4 setup first")
                onSignOutFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[delete] Need AuthV4 setup first"), fApiName, listener)
            }
            isInProgressSign -> {
                LoggerImpl.w(TAG, "[delete] Sign is already in progress")
                onSignOutFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "[delete] Sign is already in progress"), fApiName, listener)
            }
            localPlayerInfo == null -> {
                LoggerImpl.w(TAG, "[delete] Need sign in first.")
                onSignOutFinish(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[delete] Need sign in first."), fApiName, listener)
            }
            else -> {
                // Same guard as connectWithAuthKey, which keeps deletes and connects from
                // overlapping.
                isInProgressSign = true
                AuthV4Network.playerDelete(localPlayerInfo, PlayerDeleteCallback(fApiName, listener))
            }
        }
    }

    fun providerTypeToString(type: ProviderType): String {
        val providerTypeString = when (type) {
            ProviderType.APPLE -> Resource.getString("hive_authv4impl_provider_type_apple")
            ProviderType.FACEBOOK -> Resource.getString("hive_authv4impl_provider_type_facebook")
            ProviderType.GOOGLE -> Resource.getString("hive_authv4impl_provider_type_google")
            ProviderType.GOOGLE_PLAY_GAMES -> Resource.getString("hive_authv4impl_provider_type_googleplay")
            ProviderType.HIVE -> Resource.getString("hive_authv4impl_provider_type_hive")
            ProviderType.LINE -> Resource.getString("hive_authv4impl_provider_type_line")
            ProviderType.QQ -> Resource.getString("hive_authv4impl_provider_type_qq")
            ProviderType.VK -> Resource.getString("hive_authv4impl_provider_type_vk")
            ProviderType.WECHAT -> Resource.getString("hive_authv4impl_provider_type_wechat")
            ProviderType.WEVERSE -> Resource.getString("hive_authv4impl_provider_type_weverse")
            ProviderType.SIGNIN_APPLE -> Resource.getString("hive_authv4impl_provider_type_signinwithapple")
            ProviderType.HUAWEI -> Resource.getString("hive_authv4impl_provider_type_huawei")
            else -> ""
        }

        // A resource lookup that returns null also gives an empty string, so this never returns
        // null.
        return providerTypeString ?: ""
    }

    /**
     * 퍼미션 그룹의 유저에게 보여줄 뷰 데이터를 요청합니다.
     *
     * @param listener 결과를 받을 수 있습니다.
     */
    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        PermissionImpl.requestPermissionViewData(RequestPermissionViewDataCallback(fApiName, listener))
    }

    /**
     * 로그인,정보를 초기화합니다.
     */
    fun reset() {
        // Runs through signOut. ResetCallback receives the outcome instead of a caller's listener.
        signOut(ResetCallback())
    }

    /**
     * 이용약관 관련 저장 값을 초기화합니다.
     */
    fun resetAgreement() {
        // Each key is removed in memory first, and all removals are saved together by the single
        // writeProperties call at the end.
        Property.INSTANCE.removeValue(AuthV4Keys.AGREEMENT_REVIEW_URL)
        Property.INSTANCE.removeValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        Property.INSTANCE.removeValue(AuthV4Keys.AGREEMENT_AGREED_EVER)
        Property.INSTANCE.removeValue(AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST)
        Property.INSTANCE.removeValue(AuthV4Keys.AGREEMENT_IS_SENT)
        Property.INSTANCE.removeValue(AuthV4Keys.AGREEMENT_IS_SENT_BEFORE_LOGIN)
        Property.INSTANCE.writeProperties()
    }
}
