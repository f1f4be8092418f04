package com.galvivo.authv4

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import callback.VoidCallback
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.authv4.appupdate.AppUpdate
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.EmulatorDetector
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.social.HiveGraph
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object AuthV4Impl : HiveAuthV4 {

    const val AUTHV4_AGREEMENT_ACTION = "com.galvivo.authv4.AUTHV4_AGREEMENT"

    internal var isSetup = false
    private var playerInfo: AuthV4.PlayerInfo? = null
    internal var internalAuthV4SetupListener: AuthV4.AuthV4SetupListener? = null
    internal var isInProgressSetup = false
    internal var isInProgressSign = false
    internal var isInProgressTerms = false
    private var checkProviderListener: AuthV4.AuthV4CheckProviderListener? = null
    private var isAutoSignIn = false
    internal var recentConflictPlayerInfo: AuthV4.PlayerInfo? = null

    internal var recentCustomSignInAuthKey: String? = null
    /**
     * With a SupervisorJob, a failing child coroutine does not cancel its siblings or the scope
     * that shares this context.
     */
    internal val defaultDispatcher: CoroutineContext = Dispatchers.Default + SupervisorJob()
    internal val ioDispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()
    /**
     * Shares defaultDispatcher's job, so cancelling that job also cancels this scope.
     */
    private val setupScope = CoroutineScope(defaultDispatcher)

    internal fun getAccountV4(): HiveLifecycle.HiveAccount {
        val account = HiveLifecycle.HiveAccount()
        // Before setup, every field is null, including vidType.
        if (!isSetup) {
            account.vidType = null
            account.vid = null
            account.accessToken = null

            account.uid = null
            account.did = null
            account.uidSession = null
        } else {
            account.vidType = "v4"
            playerInfo?.run list@{
                // A playerId of 0 means no player, so the vid stays null rather than "0".
                account.vid = if(this@list.playerId == 0L) null else this@list.playerId.toString()
                account.accessToken = this@list.playerToken
                account.did = this@list.did
                val hiveProvider: AuthV4.ProviderInfo? = this@list.providerInfoData[AuthV4.ProviderType.HIVE]
                hiveProvider?.run {
                    account.uid = this.providerUserId
                    account.uidSession = Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION)
                }

                // The uid and its session are exposed only together. A missing or blank HIVE
                // provider uid clears both.
                if (account.uid == null || account.uid!!.isBlank()) {
                    account.uid = null
                    account.uidSession = null
                }

            } ?: run {
                account.vid = null
                account.accessToken = null
                account.uid = null
                account.did = null
                account.uidSession = null
            }
        }
        return account
    }

    private var idpList: ArrayList<AuthV4.ProviderType> = arrayListOf()

    internal val mainLooperHandler = Handler(Looper.getMainLooper())

    // detect an emulator and report changes to analytics
    internal fun checkEmulator() {
        // An empty stored name means no emulator has been reported yet.
        val prevEmulatorName: String = Property.INSTANCE.getValue("EmulatorDetector", "")
        val prevEmulatorCause: String = Property.INSTANCE.getValue("EmulatorCause", "")
        val recentActivity = HiveActivity.recentActivity
        val detector = EmulatorDetector(recentActivity)
        try {
            val emulatorInfo: EmulatorDetector.Emulator? = detector.checkEmulator()
            emulatorInfo?.let { info: EmulatorDetector.Emulator ->
                if (Configuration.useLog) {
                    // The clipboard copy and the Toast run on the main thread, because Toast needs
                    // a Looper. They only happen when logging is enabled.
                    Android.runOnMainThread(Runnable {
                        Android.copyToClipboard(
                            recentActivity,
                            "EmulatorDetector",
                            info.cause
                        )
                        Toast.makeText(
                            recentActivity,
                            info.emulatorName,
                            Toast.LENGTH_LONG
                        ).show()
                    })
                }
            }
            // The stored name and cause track the last reported state, and a log is sent only on a
            // change. The changes are: newly detected, no longer detected (empty cause), same
            // emulator with a different cause, or a different emulator.
            if (prevEmulatorName.length == 0 && emulatorInfo != null) {
                Property.INSTANCE.setValue("EmulatorDetector", emulatorInfo.emulatorName)
                Property.INSTANCE.setValue("EmulatorCause", emulatorInfo.cause)
                AnalyticsImpl.sendClientEmulatorBaseDataLog(
                    emulatorInfo.emulatorName,
                    emulatorInfo.cause
                )
            } else if (prevEmulatorName.length > 0 && emulatorInfo == null) {
                Property.INSTANCE.setValue("EmulatorCause", "")
                AnalyticsImpl.sendClientEmulatorBaseDataLog(prevEmulatorName, "")
                Property.INSTANCE.setValue("EmulatorDetector", prevEmulatorName)
            } else if (prevEmulatorName.length > 0 && emulatorInfo != null) {
                if (prevEmulatorName == emulatorInfo.emulatorName) {
                    if (prevEmulatorCause != emulatorInfo.cause) {
                        Property.INSTANCE.setValue(
                            "EmulatorCause",
                            emulatorInfo.cause
                        )
                        AnalyticsImpl.sendClientEmulatorBaseDataLog(
                            prevEmulatorName,
                            emulatorInfo.cause
                        )
                    }
                } else {
                    Property.INSTANCE.setValue("EmulatorDetector", emulatorInfo.emulatorName)
                    Property.INSTANCE.setValue(
                        "EmulatorCause",
                        emulatorInfo.cause
                    )
                    AnalyticsImpl.sendClientEmulatorBaseDataLog(
                        emulatorInfo.emulatorName,
                        emulatorInfo.cause
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun checkGDPRAgreement(playerInfo: AuthV4.PlayerInfo, callback: VoidCallback) {
        // Requests the "GDPR" policy for this player. The callback is resumed from
        // GDPRAgreementCallback.
        AuthV4Network.getPolicy(playerInfo, "GDPR", GDPRAgreementCallback(callback))
    }

    internal fun createMaintenanceRunnable(
        index: Int,
        maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>,
        listener: MaintenanceDialog.OnDismissListener,
    ): Runnable {
        LoggerImpl.i(AuthV4.TAG, "[Setup : $index. process Maintenance : create Maintenance Runnable]")
        // The list and the index are read only when the runnable runs, so the index must still be
        // valid for the list at that point.
        return Runnable {
            AppUpdate.launchAppUpdateFlow(
                AppUpdate.appUpdateType(maintenanceInfoList[index]),
                MaintenanceAppUpdateCallback(maintenanceInfoList, index, listener)
            )
        }
    }

    private fun getMaintenanceActionType(
        authV4MaintenanceActionType: AuthV4.AuthV4MaintenanceActionType,
    ): MaintenanceDialog.MaintenanceActionType {
        // This when is exhaustive without an else, so a new AuthV4MaintenanceActionType value will
        // not compile until it is mapped here.
        return when (authV4MaintenanceActionType) {
            AuthV4.AuthV4MaintenanceActionType.UNDEFINED -> MaintenanceDialog.MaintenanceActionType.UNDEFINED
            AuthV4.AuthV4MaintenanceActionType.TIMEOVER -> MaintenanceDialog.MaintenanceActionType.TIMEOVER
            AuthV4.AuthV4MaintenanceActionType.OPEN_URL -> MaintenanceDialog.MaintenanceActionType.OPEN_URL
            AuthV4.AuthV4MaintenanceActionType.EXIT -> MaintenanceDialog.MaintenanceActionType.EXIT
            AuthV4.AuthV4MaintenanceActionType.DONE -> MaintenanceDialog.MaintenanceActionType.DONE
        }
    }

    /**
     * These helpers log the callback and then report the given result with a null payload.
     */
    private fun checkMaintenanceLambda44(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4MaintenanceListener,
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4Maintenance(result, null)
    }

    private fun checkBlacklistLambda45(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4MaintenanceListener,
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4Maintenance(result, null)
    }

    private fun checkBlacklistLambda46(
        _logMsg: String,
        fApiName: String,
        listener: AuthV4.AuthV4MaintenanceListener,
    ) {
        // Reports an invalid session that needs sign-in, using the given message and no
        // maintenance payload.
        val _result = ResultAPI(ResultAPI.INVALID_SESSION, Code.AuthV4NeedSignIn, _logMsg)
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, _result.toString())
        listener.onAuthV4Maintenance(_result, null)
    }

    private fun getProfileLambda23(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4GetProfileListener,
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4GetProfile(result, null)
    }

    private fun getProfileLambda24(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4GetProfileListener,
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4GetProfile(result, null)
    }

    private fun getProfileLambda25(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4GetProfileListener,
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4GetProfile(result, null)
    }

    private fun getProviderFriendsListLambda47(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ProviderFriendsListener,
        providerType: AuthV4.ProviderType,
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onGetProviderFriendsList(result, providerType, null)
    }

    private fun getProviderFriendsListLambda48(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ProviderFriendsListener,
        providerType: AuthV4.ProviderType,
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onGetProviderFriendsList(result, providerType, null)
    }

    private fun getProviderFriendsListLambda49(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ProviderFriendsListener,
        providerType: AuthV4.ProviderType,
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onGetProviderFriendsList(result, providerType, null)
    }

    /**
     * Blocks the calling thread on several latches, so it has to run off the main thread. It first
     * waits until the profile request has filled mUids.
     */
    private fun getProviderFriendsListLambda50(
        getProviderFriendsListLatch: CountDownLatch,
        mUids: Ref.ObjectRef<ArrayList<String>>,
        info: AuthV4.PlayerInfo?,
        providerType: AuthV4.ProviderType,
        listener: AuthV4.AuthV4ProviderFriendsListener,
        fApiName: String,
    ) {
        // awaitObject Game's Profiles
        try {
            LoggerImpl.w(AuthV4.TAG, " Wait Get Profiles..")
            getProviderFriendsListLatch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        if (mUids.element.isEmpty()) {
            LoggerImpl.w(AuthV4.TAG, " Get Profile mUids is empty")
            return
        }
        val map = HashMap<String, Long>()
        // One count per uid. The listener receives the map only after this latch reaches zero, so
        // with 3 uids it waits for 3 countdowns.
        val latch = CountDownLatch(mUids.element.size)
        // Each getIdpUid request is serialized: a fresh loopLatch of count one is installed before
        // each call, and the loop waits on it before issuing the next. A CountDownLatch cannot be
        // reset, which is why a new one is created every time.
        AuthV4Network.GetIdpUidCountDown.loopLatch = CountDownLatch(1)
        for (i in 0 until mUids.element.size) {
            LoggerImpl.iL(AuthV4.TAG, " RUN Intenal playerGetIdpUid $i")
            LoggerImpl.iR(AuthV4.TAG, " RUN Intenal playerGetIdpUid")
            AuthV4Network.getIdpUid(
                info,
                providerType,
                mUids.element[i],
                ProviderFriendsCallback(map, fApiName, latch))
            try {
                val loopCountDown = AuthV4Network.GetIdpUidCountDown.loopLatch
                loopCountDown?.await()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            if (i < mUids.element.size) {
                AuthV4Network.GetIdpUidCountDown.loopLatch = CountDownLatch(1)
            }
        }
        try {
            LoggerImpl.w(AuthV4.TAG, " playerGetIdpUid aWait Global? Latch ")
            latch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        listener.onGetProviderFriendsList(ResultAPI(), providerType, map)
    }

    internal fun internalConnect(
        localPlayerInfo: AuthV4.PlayerInfo,
        signInProvider: AuthV4ProviderAdapter,
        fApiName: String,
        listener: AuthV4.AuthV4ConnectListener,
    ) {
        LoggerImpl.i(AuthV4.TAG, "[internalConnect]")
        AuthV4Network.connect(
            localPlayerInfo,
            signInProvider,
            InternalConnectCallback(localPlayerInfo, signInProvider, fApiName, listener)
        )
    }

    private fun internalCustomConnect(
        localPlayerInfo: AuthV4.PlayerInfo,
        authKey: String,
        fApiName: String,
        listener: AuthV4.AuthV4ConnectListener,
    ) {
        LoggerImpl.i(AuthV4.TAG, "[internalCustomConnect]")
        AuthV4Network.customAuthConnect(
            localPlayerInfo,
            authKey,
            InternalCustomConnectCallback(localPlayerInfo, fApiName, listener)
        )
    }

    internal fun internalCustomSignInProvider(
        authKey: String,
        player: String,
        fApiName: String,
        listener: AuthV4.AuthV4SignInListener,
    ) {
        LoggerImpl.i(AuthV4.TAG, "internalCustomSignInProvider")
        AuthV4Network.customAuthSignInIdp(
            authKey,
            player,
            InternalCustomSignInCallback(fApiName, listener))
    }

    private fun internalSelectConflictBind(
        localPlayerInfo: AuthV4.PlayerInfo,
        localRecentConflictPlayerInfo: AuthV4.PlayerInfo,
        conflictProviderInfo: AuthV4.ProviderInfo,
        fApiName: String,
        listener: AuthV4.AuthV4SignInListener,
    ) {
        LoggerImpl.i(AuthV4.TAG, "internalSelectConflictBind")
        AuthV4Network.selectIdp(
            localPlayerInfo,
            localRecentConflictPlayerInfo,
            conflictProviderInfo, SelectConflictBindCallback(conflictProviderInfo, fApiName, listener))
    }

    private fun internalSelectConflictSwitch(
        localPlayerInfo: AuthV4.PlayerInfo,
        conflictProviderInfo: AuthV4.ProviderInfo,
        customSignInAuthKey: String?,
        fApiName: String,
        listener: AuthV4.AuthV4SignInListener,
    ) {
        LoggerImpl.i(AuthV4.TAG, "internalSelectConflictSwitch")

        // Logs out every provider of the local player except the conflicting one.
        // SelectConflictSwitchCallback ignores the outcome, so sign-in starts without waiting for
        // these logouts.
        for (existProviderType in localPlayerInfo.providerInfoData.keys) {
            if (existProviderType == conflictProviderInfo.providerType) {
                continue
            }
            AuthV4ProviderAdapter.getInstance(existProviderType)?.logout(SelectConflictSwitchCallback())
        }
        // Conflict state is cleared before the new sign-in, so a failure there does not leave a
        // stale conflict behind.
        recentConflictPlayerInfo = null
        recentCustomSignInAuthKey = null
        // A non-blank stored custom auth key selects the custom sign-in path with an empty player.
        // Null or blank falls back to signing in with the conflicting provider type.
        if (customSignInAuthKey != null && !customSignInAuthKey.isBlank()) {
            internalCustomSignInProvider(customSignInAuthKey, "", fApiName, listener)
        } else {
            signInProvider(fApiName, conflictProviderInfo.providerType, listener)
        }
    }

    class InternalCustomSignInCallback(
        private val fApiName: String,
        private val listener: AuthV4.AuthV4SignInListener,
    ) : AuthV4NetworkCallback<Any?> {
        override fun onResponse(result: ResultAPI, response: Any?) {
            when (result.code) {
                // Conflict codes are handled like success: the response is kept as the custom auth
                // key, and a null response is stored as an empty string.
                Code.SUCCESS, Code.AuthV4SteamConflict,
                Code.AuthV4GooglePlayGameConflict,
                Code.AuthV4GuestConflict,
                Code.AuthV4FacebookConflict,
                Code.AuthV4GameCenterConflict,
                Code.AuthV4NaverConflict,
                Code.AuthV5HiveConflict,
                Code.AuthV4PaycoConflict,
                Code.AuthV4LineConflict,
                Code.AuthV4TwitterConflict-> {
                    recentCustomSignInAuthKey = response as String? ?: ""
                    listener.onAuthV4SignIn(
                        result,
                        null,
                        null,
                        response as String?
                    )
                }

                else -> {
                    // On any other code the provider session is logged out first. The listener
                    // then receives the original result, not the logout result.
                    recentCustomSignInAuthKey = null
                    AuthV4ProviderAdapter.internalLogout(object : AuthV4NetworkCallback<Any?> {
                        override fun onResponse(iResult: ResultAPI, response: Any?) {
                            listener.onAuthV4SignIn(result, null, null, null)
                        }
                    })
                }
            }
        }

    }

    internal class InternalCustomConnectCallback(
        private val localPlayerInfo: AuthV4.PlayerInfo,
        private val fApiName: String,
        private val listener: AuthV4.AuthV4ConnectListener,
    ) : AuthV4NetworkCallback<Any?> {

        override fun onResponse(result: ResultAPI, response: Any?) {
            when (result.code) {
                // Conflict codes count as a connect outcome here too. The local player is
                // remembered for the conflict selection that follows.
                Code.SUCCESS, Code.AuthV4SteamConflict,
                Code.AuthV4GooglePlayGameConflict,
                Code.AuthV4GuestConflict,
                Code.AuthV4FacebookConflict,
                Code.AuthV4GameCenterConflict,
                Code.AuthV4NaverConflict,
                Code.AuthV5HiveConflict -> {
                    recentConflictPlayerInfo = localPlayerInfo
                    recentCustomSignInAuthKey = response as String? ?: ""
                    listener.onAuthV4Connect(result, localPlayerInfo, null, response as String?)
                }
                else -> {
                    recentConflictPlayerInfo = null
                    recentCustomSignInAuthKey = null
                    // Any other code is reported as InvalidConnect, and the server's result is not
                    // forwarded.
                    listener.onAuthV4Connect(Status.error(Code.InvalidConnect), null, null, null)
                }
            }
        }
    }

    internal class InternalConnectCallback(
        private val localPlayerInfo: AuthV4.PlayerInfo,
        private val signInProvider: AuthV4ProviderAdapter,
        private val fApiName: String,
        private val listener: AuthV4.AuthV4ConnectListener,
    ) : AuthV4NetworkCallback<AuthV4.PlayerInfo?> {
        override fun onResponse(result: ResultAPI, response: AuthV4.PlayerInfo?) {
            when (result.code) {
                // Only SUCCESS and the Facebook conflict code carry on here. Every other code is
                // reported as InvalidConnect, and the original result is dropped.
                Code.SUCCESS, Code.AuthV4FacebookConflict -> {
                    response?.let { serverPlayerInfo: AuthV4.PlayerInfo ->
                        val conflictProviderInfo = serverPlayerInfo.providerInfoData[signInProvider.providerType] ?: run {
                            recentConflictPlayerInfo = null
                            recentCustomSignInAuthKey = null
                            listener.onAuthV4Connect(Status.error(result), null, null, null)
                            return
                        }
                        // Remembers the local player so that a later conflict selection can bind
                        // or switch against it. The provider is logged out before the listener
                        // hears of the conflict, and the listener is called only from the logout
                        // callback.
                        recentConflictPlayerInfo = localPlayerInfo
                        recentCustomSignInAuthKey = null
                        AuthV4ProviderAdapter.internalLogout(signInProvider, object : AuthV4NetworkCallback<Any?> {
                            override fun onResponse(iResult: ResultAPI, response: Any?) {
                                listener.onAuthV4Connect(result, serverPlayerInfo, conflictProviderInfo, null)
                            }
                        })
                    } ?: run {
                        recentConflictPlayerInfo = null
                        recentCustomSignInAuthKey = null
                        listener.onAuthV4Connect(Status.error(Code.InvalidConnect), null, null, null)
                    }
                }
                else -> {
                    recentConflictPlayerInfo = null
                    recentCustomSignInAuthKey = null
                    listener.onAuthV4Connect(Status.error(Code.InvalidConnect), null, null, null)
                }
            }
        }
    }

    private class SelectConflictSwitchCallback : AuthV4NetworkCallback<Any?> {
        override fun onResponse(result: ResultAPI, response: Any?) {}
    }

    internal class SelectConflictBindCallback(
        private val conflictProviderInfo: AuthV4.ProviderInfo,
        private val fApiName: String,
        private val listener: AuthV4.AuthV4SignInListener,
    ) : AuthV4NetworkCallback<AuthV4.PlayerInfo?> {
        override fun onResponse(result: ResultAPI, response: AuthV4.PlayerInfo?) {
            if (result.isSuccess && response != null) {
                // The player info and isSetup are committed before the provider's onSignIn runs.
                // The listener gets the select result, not the onSignIn result, and is called only
                // from inside onSignIn's callback.
                AuthV4Impl.playerInfo = response
                isSetup = true
                AuthV4ProviderAdapter.getInstance(conflictProviderInfo.providerType)?.onSignIn { _: ResultAPI, _: AuthV4.ProviderInfo? ->
                    listener.onAuthV4SignIn(result, response, conflictProviderInfo, null)
                }
            } else {
                recentConflictPlayerInfo = null
                recentCustomSignInAuthKey = null
                AuthV4ProviderAdapter.internalLogout(object : AuthV4NetworkCallback<Any?> {
                    override fun onResponse(iResult: ResultAPI, response: Any?) {
                        listener.onAuthV4SignIn(result, null, null, null)
                    }
                })
            }
        }
    }

    // region Inquiry API
    internal fun internalShowChatbotInquiry(
        fApiName: String,
        additionalInfo: String,
        listener: AuthV4.AuthV4ShowChatbotInquiryListener
    ) {
        // The member session is added as default graph data before the UI opens. Without a stored
        // session nothing is added.
        Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)?.also { session: String ->
            HiveGraph.addDefaultData("peppermint", session)
        }

        HiveUiActivity.launch(HiveActivity.recentActivity, Intent().apply {
            // Asks the UI activity to clear its background.
            putExtra("hive_ui_clear_background", true)
        }, ChatbotInquiryCallback(additionalInfo, fApiName, listener))
    }

    internal fun internalShowInquiry(
        fApiName: String,
        listener: AuthV4.AuthV4ShowInquiryListener
    ) {
        // The member session is added as default graph data before the UI opens. Without a stored
        // session nothing is added.
        Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)?.also { session: String ->
            HiveGraph.addDefaultData("peppermint", session)
        }

        HiveUiActivity.launch(HiveActivity.recentActivity, Intent().apply {
            putExtra("hive_ui_clear_background", true)
        }, InquiryCallback(fApiName, listener))
    }

    internal fun internalShowMyInquiry(
        fApiName: String,
        listener: AuthV4.AuthV4ShowMyInquiryListener
    ) {
        // The member session is added as default graph data before the UI opens. Without a stored
        // session nothing is added.
        Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)?.also { session: String ->
            HiveGraph.addDefaultData("peppermint", session)
        }

        HiveUiActivity.launch(HiveActivity.recentActivity, Intent().apply {
            putExtra("hive_ui_clear_background", true)
        }, MyInquiryCallback(fApiName, listener))
    }
    // endregion
}
