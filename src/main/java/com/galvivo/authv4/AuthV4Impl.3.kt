package com.galvivo.authv4

import android.os.Handler
import android.os.Looper
import com.galvivo.protocol.authv4.Idp
import com.galvivo.protocol.provision.GetAgreement
import com.galvivo.protocol.provision.Integration
import com.galvivo.protocol.provision.MetadataInitInteraction
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.module.interfaces.HiveRealNameVerification
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import kotlin.Triple
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

// This file holds part of the AuthV4Impl object: the setup, sign-in, sign-out and
// agreement handling, plus the maintenance and blocked-country flows. The other parts
// of the object hold its remaining members.
// Used here, declared in other parts:
//   fun getAccountV4(): HiveLifecycle.HiveAccount
//   private fun onAgreementNotShowFinish(cont: CancellableContinuation<Boolean>)
//   internal fun memoryReset()
//   fun signOut(listener: AuthV4.AuthV4SignOutListener?)
//   class Agreement : DataModel(), Parcelable
internal object AuthV4Impl : HiveAuthV4{

    internal var internalAuthV4SetupListener: AuthV4.AuthV4SetupListener? = null
    private var isAutoSignIn = false
    internal var isInProgressSign = false
    internal var isSetup = false
    /**
     * Replaced only when the IDP list request succeeds. Any other outcome keeps the previous list,
     * which is empty until the first success.
     */
    private var idpList: ArrayList<AuthV4.ProviderType> = ArrayList()
    /**
     * Every listener callback in this file is posted through this handler, so listeners always run
     * on the main thread, whatever thread finished the work.
     */
    internal val mainLooperHandler = Handler(Looper.getMainLooper())

    internal fun onMaintenanceFail(buttonAction: MaintenanceDialog.MaintenanceActionType) {
        LoggerImpl.i(AuthV4.TAG, "[Setup 3, 5 or 10. Maintenance Fail, Skip all processes remained]")
        val resultAPI = when(buttonAction) {
            MaintenanceDialog.MaintenanceActionType.TIMEOVER -> ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthV4MaintenanceTimeover_DoExit, "")
            MaintenanceDialog.MaintenanceActionType.OPEN_URL -> ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthV4MaintenanceActionOpenURL_DoExit, "")
            MaintenanceDialog.MaintenanceActionType.EXIT -> ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit, "")
            MaintenanceDialog.MaintenanceActionType.DONE -> ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.AuthV4MaintenanceActionDone, "")
            else -> ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthV4MaintenanceActionDefault_DoExit, "")
        }
        onSetupFail(resultAPI)
    }

    private fun onSetupFail(resultApi: ResultAPI) {
        // Only the four maintenance exit codes reset memory. A DONE maintenance result or any
        // other failure keeps the current state.
        when(resultApi.code) {
            ResultAPI.Code.AuthV4MaintenanceTimeover_DoExit,
            ResultAPI.Code.AuthV4MaintenanceActionOpenURL_DoExit,
            ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit,
            ResultAPI.Code.AuthV4MaintenanceActionDefault_DoExit -> {
                memoryReset()
            }
            else -> {}
        }
        // Failure reports never carry auto sign-in, a did or a provider list. They report false,
        // null and null.
        mainLooperHandler.post {
            internalAuthV4SetupListener?.onAuthV4Setup(resultApi, false, null, null)
        }
    }

    private fun onSetupFinish(
        resultAPI: ResultAPI,
        isAutoSignIn: Boolean,
        did: String?,
        providerTypeList: ArrayList<AuthV4.ProviderType>?,
        cachedPlayerInfo: AuthV4.PlayerInfo?,
    ) {
        """
            [Setup. onSetupFinish]
            resultAPI : ${resultAPI}
            isAutoSignIn : ${isAutoSignIn}
            did : ${did}
            providerList: ${providerTypeList?.toString()}
        """.trimIndent().apply { LoggerImpl.i(AuthV4.TAG, this) }
        printLogRefSDKVersion()
        if (resultAPI.isSuccess) {
            // The qualifier is needed because the parameter of the same name shadows the property.
            AuthV4Impl.isAutoSignIn = isAutoSignIn
            // State is set before the callback is posted, so the listener already sees isSetup as
            // true on success.
            isSetup = true
            HiveLifecycle.HiveAccount().apply {
                vidType = "v4"
                vid = cachedPlayerInfo?.playerId.toString()
                this.did = cachedPlayerInfo?.did
                accessToken = cachedPlayerInfo?.playerToken
            }.let { account ->
                HiveLifecycle.onSetupFinished(
                    ConfigurationImpl.providersFromHiveConfig,
                    account,
                    did
                )
            }
        }

        // notify setup result
        mainLooperHandler.post {
            internalAuthV4SetupListener?.onAuthV4Setup(resultAPI, isAutoSignIn, did, providerTypeList)
        }
    }

    internal fun onSignInFinish(
        signInResult: ResultAPI,
        playerInfo: AuthV4.PlayerInfo?,
        fApiName: String,
        listener: AuthV4.AuthV4SignInListener?,
    ) {
        LoggerImpl.iL(AuthV4.TAG, "onSignInFinish - \nresult: ${signInResult}\nplayerInfo: ${playerInfo}")
        LoggerImpl.iR(AuthV4.TAG, "onSignInFinish - \nresult: ${signInResult}\nplayerInfo: ${playerInfo?.playerId}")
        printLogRefSDKVersion()
        // A success code with a null playerInfo is not treated as signed in. It falls through to
        // the branches below.
        if (signInResult.isSuccess && playerInfo != null) {
            // isInProgressSign is cleared on every branch, so a new sign-in can start once this
            // one is reported.
            isInProgressSign = false
            isAutoSignIn = true
            // This code counts as a success but adds a verification step. If that module is not
            // registered, the exception is thrown on the caller's thread.
            if (signInResult.code == ResultAPI.Code.RealNameVerification) {
                (HiveModuleManager.getHiveModule(HiveRealNameVerification::class.java.name) as? HiveRealNameVerification)?.apply {
                    verify(HiveActivity.getRecentActivity(), getAccountV4(), realNameVerifyCallback(listener))
                } ?: throw Exception("Hive Real-Name Verification Library missing.")
            } else {
                // This is evaluated before launching, so the coroutine uses the values from the
                // moment sign-in finished.
                val isU13orGuest = com.galvivo.core.Configuration.ageGateU13 || playerInfo.isGuest
                // The coroutine runs on the Default dispatcher, off the main thread.
                CoroutineScope(Dispatchers.Default).launch {
                    signInCoroutine(listener, playerInfo, isU13orGuest, signInResult, fApiName)
                }
            }
        } else if (signInResult.code == ResultAPI.Code.AuthV4NeedSignIn) {
            isInProgressSign = false
            // Here the server wants a fresh sign-in. A sign-out runs first, with a callback built
            // from the same API name, listener and player info.
            signOut(signOutThenSignInCallback(fApiName, listener, playerInfo))
        } else {
            isInProgressSign = false
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, signInResult.toString())
                listener?.onAuthV4SignIn(signInResult, playerInfo)
            }
        }
    }

    internal fun onSignOutFinish(result: ResultAPI, fApiName: String, listener: AuthV4.AuthV4SignOutListener?) {
        LoggerImpl.i(AuthV4.TAG, "onSignOutFinish - \nresult: ${result}")
        // Only a successful sign-out clears auto sign-in and tells HiveLifecycle. The listener
        // hears every result.
        if (result.isSuccess) {
            isAutoSignIn = false
            HiveLifecycle.onSignOut()
        }
        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
            listener?.onAuthV4SignOut(result)
        }
    }

    private fun printLogRefSDKVersion() {
        ConfigurationImpl.getReferenceSDKList().let {
            // Nothing is logged when no reference SDKs are configured.
            if (it.isNotEmpty()) {
                LoggerImpl.i("Hive", it)
            }
        }
    }

    internal fun processAgreement(
        responseProvisionGetAgreement: GetAgreement.GetAgreementResponse,
        cont: CancellableContinuation<Boolean>,
    ) {
        LoggerImpl.i(AuthV4.TAG, "[Setup. process Agreement]")
        // The funnel step is logged on every call, even when no agreement UI ends up shown.
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.NOTICE_POPUP)

        val property = Property.INSTANCE

        val localAgreementList = property.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)

        // With no locally stored agreement data, this counts as agreed no matter what the flag
        // says. Otherwise the stored flag is parsed, and a missing flag means false.
        val isAgree: Boolean = (property.getValue(AuthV4Keys.AGREEMENT_AGREED_EVER) ?: "false").run {
            if (localAgreementList.isNullOrBlank()) return@run true
            toBoolean()
        }

        // agreements that have something to show: a shown url or a scheme
        val showList = if (responseProvisionGetAgreement.isSuccess) {
            ArrayList<Agreement>().apply {
                responseProvisionGetAgreement.agreementJSONArray?.run {
                    for (i in 0 until length()) {
                        optJSONObject(i)?.run {
                            try {
                                val showAgr = optBoolean("show")
                                // An unknown or missing view_mode falls back to OPTION.
                                val viewMode = Agreement.ViewMode.getViewMode(optString("view_mode")) ?: Agreement.ViewMode.OPTION
                                val type = optString("type")
                                // A blank type throws. The catch below logs it and skips only this
                                // entry, so the other entries are still read.
                                if (type.isNullOrBlank()) {
                                    throw Exception("invalid agreement type: $type")
                                }
                                val url = optString("url")
                                val groupCode = optString("group_code")
                                // An agreement without a version gets -1.
                                val version = optInt("version", -1)
                                val reviewUrl = optString("review_url")
                                val scheme = optString("scheme")
                                Agreement("", responseProvisionGetAgreement.hiveCountry,
                                        showAgr, viewMode, type, url, groupCode, version, reviewUrl, scheme).apply {
                                    add(this)
                                }
                            } catch (e: Exception) {
                                LoggerImpl.w("ResponseProvisionGetAgreement agreement data exception: $e")
                            }
                        }
                    }
                }
            }.run {
                if (isNotEmpty()) {
                    val check = ArrayList<Agreement>()
                    forEach {
                        val url = it.url
                        // An entry is kept if it has a scheme, even when show is false. Without a
                        // scheme it needs show set and a non-blank url.
                        if ((it.show && (url.isNullOrBlank().not())) ||
                                !it.scheme.isNullOrBlank()) {
                            check.add(it)
                        }
                    }
                    check
                } else {
                    ArrayList()
                }
            }
        } else {
            ArrayList()
        }

        // The continuation is resumed by the UI callback or by onAgreementNotShowFinish. This
        // function never resumes it itself.
        if (showList.isNotEmpty()) {
            HiveUiActivity.launch(HiveActivity.getRecentActivity(),
                    agreementUiCallback(showList, cont))
        } else {
            onAgreementNotShowFinish(cont)
        }
    }

    internal suspend fun processAgreementWithMaintenance(triple: Triple<ResultAPI,
            GetAgreement, ArrayList<AuthV4.AuthV4MaintenanceInfo>>, ) =
            suspendCancellableCoroutine<Boolean> { cont ->
                LoggerImpl.i(AuthV4.TAG, "[Setup. process agreement maintenance]")
                val (_, agreement, list) = triple
                val response = agreement.response
                val reviewUrl = response.reviewUrl

                // A blank review url leaves any previously stored url in place. writeProperties
                // persists the new value.
                if (!reviewUrl.isNullOrBlank()) {
                    Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_REVIEW_URL, reviewUrl)
                    Property.INSTANCE.writeProperties()
                }

                // Maintenance entries are shown only after a successful response. A failed
                // response still goes to processAgreement, which then finds nothing to show and
                // finishes without UI.
                if (response.isSuccess) {
                    if (list.isNotEmpty()) {
                        // The maintenance dialogs start at index 0 on the main thread. The
                        // callback resumes the continuation after that.
                        mainLooperHandler.post(createMaintenanceRunnable(0, list, maintenanceCallback(response, cont)))
                    } else {
                        processAgreement(response, cont)
                    }
                } else {
                    processAgreement(response, cont)
                }
            }

    private fun processGamerId(
        provider: AuthV4ProviderAdapter,
        fApiName: String,
        listener: AuthV4.AuthV4SignInListener?,
    ) {
        LoggerImpl.i(AuthV4.TAG, "processGamerId()")
        AuthV4Network.isGamerId(provider, gamerIdCallback(provider, fApiName, listener))
    }

    // return flag, 다음 단계 진행 여부
    internal fun processGetIDPList(triple: Triple<ResultAPI, Idp, ArrayList<AuthV4.ProviderType>>): Boolean {
        LoggerImpl.i(AuthV4.TAG, "[Setup. request Get IDP List]")
        val (resultAPI, _, providerList) = triple

        // Only a service shutdown stops setup. Any other failure still lets setup continue, and
        // the stored IDP list is left unchanged.
        return when {
                resultAPI.isSuccess -> {
                    idpList = providerList
                    true
                }
                resultAPI.code == ResultAPI.Code.AuthV4ServiceShutdown -> {
                    onSetupFail(resultAPI)
                    false
                }
                else -> true
            }
    }

    // return flag, 다음 단계 진행 여부
    internal suspend fun processProvisionBlockedCountry(triple: Triple<ResultAPI,
                MetadataInitInteraction, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) =
            suspendCancellableCoroutine<Boolean> { cont ->
                val (resultAPI, metadataInitInteraction, list) = triple
                // An empty maintenance list resumes true at once. Otherwise the maintenance
                // callback decides the result.
                if (resultAPI.isSuccess) {
                    LoggerImpl.i(AuthV4.TAG, "[Setup. ProvisionBlockedCountry] success")
                    list.run {
                        if (isNotEmpty()) {
                            mainLooperHandler.post(createMaintenanceRunnable(0, this, blockedCountryCallback(cont)))
                        } else {
                            // The isActive check means a continuation that was cancelled or
                            // already resumed is not resumed again.
                            if (cont.isActive) {
                                cont.resume(true)
                            }
                        }
                    }

                } else {
                    LoggerImpl.wL(AuthV4.TAG, "[Setup. ProvisionBlockedCountry] request failed : ${metadataInitInteraction.response}")
                    LoggerImpl.wR(AuthV4.TAG, "[Setup. ProvisionBlockedCountry] request failed")
                    // Setup failure is reported to the setup listener before the caller is told to
                    // stop with false.
                    onSetupFail(resultAPI)
                    if (cont.isActive) {
                        cont.resume(false)
                    }
                }

            }

    internal fun processProvisionIntegration(triple: Triple<ResultAPI, Integration, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) {
        LoggerImpl.i(AuthV4.TAG, "[Setup. request Provision Integration]")
        // Only the result and the integration are used. The maintenance list is handled in
        // processProvisionIntegrationMaintenance.
        val (resultAPI, integration) = triple
        if (resultAPI.isSuccess) {
            // A blank did leaves the previously stored DID unchanged.
            integration.response.did.takeIf { it.isNotBlank() }?.run { Property.INSTANCE.setValue(AuthV4Keys.DID, this) }
            AuthV4Verifier.saveCheckDownloadResult(false)
            Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT_BEFORE_LOGIN, "true")
            // One write persists the DID and the sent-before-login flag together.
            Property.INSTANCE.writeProperties()
        }
    }

    internal suspend fun processProvisionIntegrationMaintenance(triple: Triple<ResultAPI, Integration, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) = suspendCancellableCoroutine<Boolean> { cont ->
            LoggerImpl.i(AuthV4.TAG, "[Setup. Provision Integration Maintenance]")

            val (resultAPI, _, list) = triple
            // This is a Boolean, so `this` is true when the request failed. A failure reports
            // setup failure and resumes false, and no maintenance is shown.
            resultAPI.isFailure.run {
                if (this) {
                    onSetupFail(resultAPI)
                    if (cont.isActive) {
                        cont.resume(false)
                    }
                } else {
                    list.run {
                        if (isNotEmpty()) {
                            mainLooperHandler.post(createMaintenanceRunnable(0, this, integrationMaintenanceCallback(cont)))
                        } else {
                            if (cont.isActive) {
                                cont.resume(true)
                            }
                        }
                    }
                }
            }
        }
}
