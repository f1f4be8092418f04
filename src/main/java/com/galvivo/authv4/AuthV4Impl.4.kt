package com.galvivo.authv4

import android.os.Handler
import android.os.Looper
import com.galvivo.protocol.provision.AddDownload
import com.galvivo.AuthV4
import com.galvivo.AuthV4.TAG
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.standalone.HiveLifecycle

/**
 * Process-wide sign-in state. Every public entry point checks isSetup and a non-null listener
 * before it does any work.
 */
internal object AuthV4Impl : HiveAuthV4 {

    // region Global variable
    internal var isSetup = false
    /**
     * While true, connect rejects new calls with AuthV4InProgress. Within connect, it is set only
     * after every precondition has passed.
     */
    internal var isInProgressSign = false
    private var playerInfo: AuthV4.PlayerInfo? = null
    private var idpList = ArrayList<AuthV4.ProviderType>()
    internal val mainLooperHandler: Handler = Handler(Looper.getMainLooper())

    // region Internal function - Setup
    internal fun processSignInType() {
        LoggerImpl.i(TAG, "[Setup. processSignInType]")
        var result = ResultAPI()
        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
        // A blank did does not stop setup. The error is carried in result and reaches
        // onSetupFinish unless the empty-IdP case below replaces it.
        if (did.isNullOrBlank()) {
            result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4InvalidParamDid, "did is null")
        }

        val cachedPlayerInfo = AuthV4.PlayerInfo.deserialize(
            Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)
        )
        val isAutoSignIn: Boolean
        // Stored data that cannot be deserialized is wiped and written to disk, so the next setup
        // does not try to restore it again.
        if (cachedPlayerInfo == null) {
            // Clear a cached player info that could not be restored
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, "")
            Property.INSTANCE.writeProperties()
            isAutoSignIn = false
        } else {
            isAutoSignIn = true
        }

        // With no cached player and an empty idpList there is nothing to sign in with. That
        // failure takes precedence over any did error.
        onSetupFinish(
            if (!isAutoSignIn && idpList.isEmpty())
                ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData)
            else result,
            isAutoSignIn, did, idpList, cachedPlayerInfo
        )
    }

    internal fun requestPromotionDownloadInfo() {
        LoggerImpl.i(TAG, "[Setup. request promotion download info, for CPI")
        val promotion = HiveModuleManager.getHiveModule(HivePromotion::class.java.name) as? HivePromotion
        promotion?.requestDownloadInfo("v4")
    }

    internal suspend fun requestProvisionDownload() {
        LoggerImpl.i(TAG, "[Setup. requestProvisionDownload]")
        // The download result is saved only when the check passes and the server reports success.
        // Any other outcome leaves nothing recorded.
        if (AuthV4Verifier.checkDownload(true)
            && (AuthV4Network.Provision.addDownload().request() as AddDownload).response.isSuccess()
        ) {
            AuthV4Verifier.saveCheckDownloadResult(true)
        }
    }
    // endregion

    // region Internal function - Sign in
    internal fun setPlayerInfo(playerInfo: AuthV4.PlayerInfo?) {
        this.playerInfo = playerInfo
        // The lifecycle account is refreshed on every player info change, including when it is
        // cleared to null.
        HiveLifecycle.setAccount(getAccountV4())
    }

    private fun signInProvider(
        fApiName: String,
        providerType: AuthV4.ProviderType?,
        listener: AuthV4.AuthV4SignInListener?
    ) {
        // A null adapter means the provider type cannot be served, which is reported as a missing
        // library (DEVELOPER_ERROR).
        val verifiedProvider = AuthV4ProviderAdapter.getInstance(providerType)
        if (verifiedProvider == null) {
            val errorMessage = "[SignInProvider] this provider type is invalid. : $providerType"
            LoggerImpl.w(TAG, errorMessage)
            onSignInFinish(
                ResultAPI(
                    ResultAPI.DEVELOPER_ERROR,
                    ResultAPI.Code.CommonLibraryMissing,
                    errorMessage
                ), null, fApiName, listener
            )
            return
        }

        verifiedProvider.login(SignInProviderCallback(verifiedProvider, fApiName, listener, providerType))
    }// endregion

    // region Internal function - Update profile
    internal fun uploadProfile(
        playerInfo: AuthV4.PlayerInfo?,
        verifiedProvider: AuthV4ProviderAdapter,
        bufferListener: (ResultAPI) -> Unit
    ) {
        verifiedProvider.getProfile(UploadProfileCallback(verifiedProvider, playerInfo, bufferListener))
    }
    // endregion

    // region Check Blacklist
    override fun checkBlacklist(isShow: Boolean, listener: AuthV4.AuthV4MaintenanceListener?) {
        // Captured at entry so callback logs carry the public API name, even from posted or async
        // callbacks.
        val fApiName = LoggerImpl.getCallMethodName(2)
        // Only this snapshot is checked for null.
        val fPlayerInfo = playerInfo
        // Without a listener the call is dropped with only a log line, because there is no one to
        // report a result to.
        if (listener == null) {
            LoggerImpl.e(TAG, "[checkBlacklist] AuthV4SignInListener is null")
            return
        }

        if (!isSetup) {
            val logMsg = "[checkBlacklist] Need AuthV4 setup first"
            LoggerImpl.w(TAG, logMsg)
            val result = ResultAPI(
                ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized,
                logMsg
            )
            // Posted to the main looper so the listener always runs on the main thread and never
            // before this method returns.
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(TAG, fApiName, result.toString())
                listener.onAuthV4Maintenance(result, null)
            }
            return
        }

        if (fPlayerInfo == null) {
            val logMsg = "[checkBlacklist] Need AuthV4 signIn first"
            LoggerImpl.w(TAG, logMsg)
            mainLooperHandler.post {
                val result = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, logMsg)
                LoggerImpl.apiCallbackLog(TAG, fApiName, result.toString())
                listener.onAuthV4Maintenance(result, null)
            }
            return
        }

        AuthV4Network.blacklist(playerInfo, CheckBlacklistCallback(isShow, listener, fApiName))
    }
    // endregion

    // region Check Maintenance
    override fun checkMaintenance(isShow: Boolean, listener: AuthV4.AuthV4MaintenanceListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        if (listener == null) {
            LoggerImpl.e(TAG, "[checkMaintenance] AuthV4MaintenanceListener is null.")
            return
        }

        if (!isSetup) {
            val logMsg = "[checkMaintenance] Need AuthV4 setup first."
            LoggerImpl.w(TAG, logMsg)
            val result = ResultAPI(
                ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized,
                logMsg
            )
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(TAG, fApiName, result.toString())
                listener.onAuthV4Maintenance(result, null)
            }
            return
        }

        // Maintenance needs only setup, not a signed-in player, unlike checkBlacklist.
        AuthV4Network.Provision.getMaintenance(CheckMaintenanceCallback(isShow, fApiName, listener))
    }
    // endregion

    // region Check provider
    override fun checkProvider(providerType: AuthV4.ProviderType?, listener: AuthV4.AuthV4CheckProviderListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        if (listener == null) {
            LoggerImpl.e(TAG, "[checkProvider] AuthV4CheckProviderListener is null.")
            return
        }

        if (!isSetup) {
            val errorMessage = "[checkProvider] Need AuthV4 setup first."
            LoggerImpl.w(TAG, errorMessage)
            onCheckProviderFinish(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.AuthV4NotInitialized,
                    errorMessage
                ),
                null, fApiName, listener
            )
            return
        }

        if (providerType == null) {
            val errorMessage = "[checkProvider] ProviderType is null."
            LoggerImpl.w(TAG, errorMessage)
            onCheckProviderFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthV4InvalidProviderType,
                    errorMessage
                ),
                null, fApiName, listener
            )
            return
        }

        val verifiedProvider = AuthV4ProviderAdapter.getInstance(providerType)
        if (verifiedProvider == null) {
            val errorMessage = "[checkProvider] this provider type is invalid. : $providerType"
            LoggerImpl.w(TAG, errorMessage)
            onCheckProviderFinish(
                ResultAPI(
                    ResultAPI.DEVELOPER_ERROR, ResultAPI.Code.CommonLibraryMissing,
                    errorMessage
                ), null, fApiName, listener
            )
            return
        }
        // The outcome is reported asynchronously through CheckProviderCallback, not by this
        // method.
        verifiedProvider.login(CheckProviderCallback(verifiedProvider, fApiName, listener))
    }
    // endregion

    // region Connect
    @Synchronized
    fun connect( providerType: AuthV4.ProviderType?, listener: AuthV4.AuthV4ConnectListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        // Read once so the null check and the value handed to ConnectCallback are the same
        // snapshot.
        val fPlayerInfo = playerInfo
        if (listener == null) {
            LoggerImpl.e(TAG, "[connect] AuthV4ConnectListener is null.")
            return
        }

        if (!isSetup) {
            val logMsg = "[connect] Need AuthV4 setup first."
            LoggerImpl.w(TAG, logMsg)
            onConnectFinish(
                ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, logMsg),
                null, fApiName, listener
            )
            return
        }

        if (providerType == null) {
            val errorMessage = "[connect] ProviderType is null."
            LoggerImpl.w(TAG, errorMessage)
            onConnectFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthV4InvalidProviderType,
                    errorMessage
                ),
                null, fApiName, listener
            )
            return
        }

        // Checked before the session and provider checks, so a call made during a running sign-in
        // gets AuthV4InProgress even if it is otherwise invalid.
        if (isInProgressSign) {
            val logMsg = "[connect] Sign is already in progress."
            LoggerImpl.w(TAG, logMsg)
            onConnectFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, logMsg),
                null, fApiName, listener
            )
            return
        }

        if (fPlayerInfo == null) {
            val logMsg = "[connect] Need sign in first."
            LoggerImpl.w(TAG, logMsg)
            onConnectFinish(
                ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, logMsg),
                null, fApiName, listener
            )
            return
        }

        // A provider that already has an entry in the player's providerInfoData is refused. The
        // caller must disconnect it first.
        if (fPlayerInfo.providerInfoData[providerType] != null) {
            val logMsg = "[connect] this provider type is already connected, disconnect first."
            LoggerImpl.w(TAG, logMsg)
            onConnectFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthV4ProviderAlreadyConnected,
                    logMsg
                ),
                null, fApiName, listener
            )
            return
        }

        val verifiedProvider = AuthV4ProviderAdapter.getInstance(providerType)
        if (verifiedProvider == null) {
            val errorMessage = "[connect] this provider type is invalid. : $providerType"
            LoggerImpl.w(TAG, errorMessage)
            isInProgressSign = false
            onConnectFinish(
                ResultAPI(
                    ResultAPI.DEVELOPER_ERROR, ResultAPI.Code.CommonLibraryMissing,
                    errorMessage
                ), null, fApiName, listener
            )
            return
        }

        // Set only here, right before the provider login, so every earlier rejection leaves the
        // flag as it was.
        isInProgressSign = true
        verifiedProvider.login(
            ConnectCallback(
                providerType, fPlayerInfo,
                verifiedProvider, fApiName, listener
            )
        )
    }
    // endregion

}
