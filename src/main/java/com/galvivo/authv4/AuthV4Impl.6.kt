package com.galvivo.authv4

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.ui.HiveUiActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object AuthV4Impl: HiveAuthV4 {
    private val setupScope = CoroutineScope(defaultDispatcher)

    internal val mainLooperHandler: Handler = Handler(Looper.getMainLooper())

    internal var isSetup: Boolean = false
    internal var isInProgressSign: Boolean = false

    private var playerInfo: AuthV4.PlayerInfo? = null
    private var checkProviderListener: AuthV4.AuthV4CheckProviderListener? = null

    internal var recentConflictPlayerInfo: AuthV4.PlayerInfo? = null
    internal var recentCustomSignInAuthKey: String? = null

    //----------------------------------------------------------------------------------------------[setup]
    override fun setup(setupListener: AuthV4.AuthV4SetupListener?) {
        // Returns at once; the setup outcome reaches the caller only through setupListener.
        setupScope.launch {
            setupCoroutine(setupListener)
        }
    }

    //----------------------------------------------------------------------------------------------[setCheckProviderListener]
    override fun setCheckProviderListener(checkProviderListener: AuthV4.AuthV4CheckProviderListener?) {
        // Shares its field with setProviderChangedListener, so whichever is called last wins. Here
        // null is accepted and clears it.
        this.checkProviderListener = checkProviderListener
    }

    //----------------------------------------------------------------------------------------------[setProviderChangedListener]
    override fun setProviderChangedListener(listener: AuthV4.AuthV4CheckProviderListener?) {
        // Unlike setCheckProviderListener, a null listener is only logged and the previous
        // listener stays in place.
        listener ?: return LoggerImpl.e(AuthV4.TAG, "[setProviderChangedListener] AuthV4SignInListener is null")
        checkProviderListener = listener
    }

    //----------------------------------------------------------------------------------------------
    override fun showAdultConfirm(listener: AuthV4.AuthV4AdultConfirmListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        listener ?: return LoggerImpl.e(AuthV4.TAG, "[showAdultConfirm] AuthV4AdultConfirmListener is null")

        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showAdultConfirm] need setup first")
            val errAPI = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[showAdultConfirm] need setup first")

            // Posting means the listener is always called later on the main thread, never inside
            // this call, even when the caller is already on the main thread.
            mainLooperHandler.post {
                onAdultConfirmNotInitialized(fApiName, errAPI, listener)
            }
            return
        }

        if(isInProgressSign){
            LoggerImpl.w(AuthV4.TAG, "[selectConflict] Sign is already in progress.")
            val errAPI = ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "[selectConflict] Sign is already in progress.")

            mainLooperHandler.post {
                onAdultConfirmInProgress(fApiName, errAPI, listener)
            }
            return
        }

        val fPlayerInfo = playerInfo
        if (fPlayerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[selectConflict] Need sign in first.")
            val errAPI = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[selectConflict] Need sign in first.")
            mainLooperHandler.post {
                onAdultConfirmNeedSignIn(fApiName, errAPI, listener)
            }
            return
        }

        val intent = Intent()
        // Passed to the UI activity for this screen.
        intent.putExtra("hive_ui_clear_background", true)
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, showAdultConfirmCallback(fPlayerInfo, fApiName, listener))
    }

    //----------------------------------------------------------------------------------------------[resolveConflict]
    override fun resolveConflict(listener: AuthV4.AuthV4ResolveConflictListener?) {
        LoggerImpl.i(AuthV4.TAG, "resolveConflict")
        val fApiName = LoggerImpl.getCallMethodName(2)

        // Snapshot of shared state taken before validation; the checks and the provider lookup
        // below all use these copies.
        val fLocalPlayerInfo = playerInfo
        val fConflictPlayerInfo = recentConflictPlayerInfo
        val fCustomSignInAuthKey = recentCustomSignInAuthKey

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[resolveConflict] AuthV4ResolveConflictListener is null.")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[resolveConflict] Need AuthV4 setup first.")
            val errAPI = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[resolveConflict] Need AuthV4 setup first.")
            Android.runOnMainThread { onResolveConflictNotInitialized(fApiName, errAPI, listener) }
            return
        }

        if (isInProgressSign) {
            LoggerImpl.w(AuthV4.TAG, "[resolveConflict] Sign is already in progress.")
            val errAPI = ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "[resolveConflict] Sign is already in progress.")
            Android.runOnMainThread { onResolveConflictInProgress(fApiName, errAPI, listener) }
            return
        }

        if (fLocalPlayerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[resolveConflict] Need sign in first.")
            val errAPI = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[resolveConflict] Need sign in first.")
            Android.runOnMainThread { onResolveConflictNeedSignIn(fApiName, errAPI, listener) }
            return
        }

        // A guest conflict player is rejected with the same code as a missing one.
        if (fConflictPlayerInfo == null || fConflictPlayerInfo.isGuest) {
            LoggerImpl.w(AuthV4.TAG, "[resolveConflict] Conflict PlayerInfo is null.")
            val errAPI = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "[resolveConflict] Conflict PlayerInfo is null.")
            Android.runOnMainThread { onResolveConflictInvalidPlayer(fApiName, errAPI, listener) }
            return
        }

        // With a non-blank custom sign-in key the conflict is looked up among custom providers,
        // otherwise among standard ones. Only the first entry is used, and an empty map yields
        // null.
        val providerInfo: AuthV4.ProviderInfo? = if (fCustomSignInAuthKey.isNullOrBlank()) {
            fConflictPlayerInfo.providerInfoData.values.firstOrNull()
        } else {
            fConflictPlayerInfo.customProviderInfoData.values.firstOrNull()
        }
        if (providerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[resolveConflict] Conflict ProviderInfo is null. ")
            val errAPI = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "[resolveConflict] Conflict ProviderInfo is null. ")
            Android.runOnMainThread { onResolveConflictInvalidProvider(fApiName, errAPI, listener) }
            return
        }

        val providerType = providerInfo.providerType

        isInProgressSign = true
        // The flag is raised before the logout so a second resolveConflict or selectConflict
        // arriving meanwhile gets AuthV4InProgress. When an adapter exists, nothing in this method
        // lowers it again or clears the stored conflict.
        val logoutResult = AuthV4ProviderAdapter.getInstance(providerType)?.logout(resolveConflictLogoutCallback(providerType, fApiName, listener))
        // No adapter for this provider: the conflict is cleared without a logout
        if (logoutResult == null) {
            // Without an adapter for the provider the conflict and custom key are dropped and the
            // flag lowered here, and the listener is told of success.
            recentConflictPlayerInfo = null
            recentCustomSignInAuthKey = null
            isInProgressSign = false

            val msg = "[resolveConflict] $providerType Success (not instance)"
            LoggerImpl.w(AuthV4.TAG, msg)
            val errAPI = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, msg)
            Android.runOnMainThread { onResolveConflictNoProviderInstance(fApiName, errAPI, listener) }
            return
        }
    }

    //----------------------------------------------------------------------------------------------[selectConflict]
    override fun selectConflict(selectedPlayerId: Long, listener: AuthV4.AuthV4SignInListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        // Fields are copied once so every check and the later bind or switch see the same values
        // even if the fields change meanwhile.
        val fLocalPlayerInfo = playerInfo
        val fConflictPlayerInfo = recentConflictPlayerInfo
        val fCustomSignInAuthKey = recentCustomSignInAuthKey

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[selectConflict] AuthV4SignInListener is null.")
            return
        }
        // Checks run in a fixed order (setup, in progress, signed in, conflict data), so when
        // several fail only the first is reported.
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[selectConflict] Need AuthV4 setup first.")
            onSignInFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[selectConflict] Need AuthV4 setup first."), null, fApiName, listener)
            return
        }

        if(isInProgressSign){
            LoggerImpl.w(AuthV4.TAG, "[selectConflict] Sign is already in progress.")
            onSignInFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "[selectConflict] Sign is already in progress."), null, fApiName, listener)
            return
        }

        if (fLocalPlayerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[selectConflict] Need sign in first.")
            onSignInFinish(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[selectConflict] Need sign in first."), null, fApiName, listener)
            return
        }

        if (fConflictPlayerInfo == null || fConflictPlayerInfo.isGuest) {
            LoggerImpl.w(AuthV4.TAG, "[selectConflict] Conflict PlayerInfo is null.")
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "[selectConflict] Conflict PlayerInfo is null."), null, fApiName, listener)
            return
        }

        val providerInfo: AuthV4.ProviderInfo? = if (fCustomSignInAuthKey.isNullOrBlank()) {
            fConflictPlayerInfo.providerInfoData.values.firstOrNull()
        } else {
            fConflictPlayerInfo.customProviderInfoData.values.firstOrNull()
        }
        if (providerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[selectConflict] Conflict ProviderInfo is null. ")
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "[selectConflict] Conflict ProviderInfo is null. "), null, fApiName, listener)
            return
        }

        // Raised before either branch runs so a repeated call during bind or switch is rejected at
        // the in-progress check above.
        isInProgressSign = true

        // Choosing the local player's own id binds the conflicting account to it; any other id,
        // unchecked against the conflict player's id, takes the switch path.
        val isBindFamilyAccount = fLocalPlayerInfo.playerId == selectedPlayerId

        if (isBindFamilyAccount) {
            internalSelectConflictBind(fLocalPlayerInfo, fConflictPlayerInfo, providerInfo, fApiName, listener)
        } else {
            internalSelectConflictSwitch(fLocalPlayerInfo, providerInfo, fCustomSignInAuthKey, fApiName, listener)
        }
    }

    //----------------------------------------------------------------------------------------------[showChatbotInquiry]
    override fun showChatbotInquiry(additionalInfo: String, listener: AuthV4.AuthV4ShowChatbotInquiryListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        val fPlayerInfo = playerInfo

        listener ?: return LoggerImpl.e(AuthV4.TAG, "[showChatbotInquiry] AuthV4ShowChatbotInquiryListener is null")

        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showChatbotInquiry] Need AuthV4 setup first.")

            val errAPI = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[showChatbotInquiry] Need AuthV4 setup first.")

            mainLooperHandler.post {
                onChatbotInquiryNotInitialized(fApiName, errAPI, listener)
            }
            return
        }

        val fProviderInfo = fPlayerInfo?.providerInfoData?.get(AuthV4.ProviderType.HIVE)
        val memberSession = Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)

        // A network session fetch happens only when the player has a HIVE provider and no member
        // session is stored. Otherwise the inquiry opens directly, including when nobody is signed
        // in.
        if (fProviderInfo == null || !memberSession.isNullOrBlank()) {
            internalShowChatbotInquiry(fApiName, additionalInfo, listener)
        } else {
            val callback = showChatbotInquiryCallback(fApiName, additionalInfo, listener)
            AuthV4Network.Membership.getSession(fPlayerInfo, callback)
        }
    }

    //----------------------------------------------------------------------------------------------[setFacebookPermission]
    override fun setFacebookPermission(permission: List<String>?) {
        // A null list leaves the current permission list unchanged.
        permission?.let{
            com.galvivo.core.Configuration.setFacebookPermissionList(it)
        }
    }

    /**
     * Overwrites any earlier conflict; resolveConflict and selectConflict act on this value, using
     * recentCustomSignInAuthKey to pick the provider map.
     */
    override fun setRecentConflictPlayerInfo(playerInfo: AuthV4.PlayerInfo) {
        this.recentConflictPlayerInfo = playerInfo
    }
}
