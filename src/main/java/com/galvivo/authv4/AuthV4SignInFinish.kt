/*
 * Completes a sign-in for a player who is already known by passing it through a fixed series of
 * gates: terms agreement, real-name check, adult confirmation, identity signature exchange, device
 * check, ANIMATE_GO provider login, profile fetch, repayment and GDPR agreement. Each
 * callback-based module is bridged into the coroutine with suspendCancellableCoroutine, so the
 * gates run strictly one after another. A gate that fails, or whose module is absent, clears the
 * in-memory account with AuthV4Account.memoryReset and reports the failure with a null player. The
 * real-name and repayment gates instead restart an AUTO sign-in with the same listener. Only when
 * every gate passes does the listener receive the original signInResult and playerInfo on the main
 * thread.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderHive
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.AdultConfirm
import com.galvivo.module.interfaces.authv4.DeviceManagement
import com.galvivo.module.interfaces.authv4.IdentityVerification
import com.galvivo.module.interfaces.authv4.RealNameVerification
import com.galvivo.module.interfaces.iapv4.Repayment
import com.galvivo.standalone.HiveLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Holds the outcome of one sign-in; fApiName is used only to label the final log line.
 */
internal class AuthV4SignInFinish(
    private val playerInfo: AuthV4.PlayerInfo,
    private val listener: AuthV4.AuthV4SignInListener?,
    private val signInResult: ResultAPI,
    private val fApiName: String
) {
    /**
     * The scope is used both for the agreement lookup that is awaited and for a background task
     * that is launched without being awaited.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // Clears the in-progress flag first, so it is already false on every exit path, including
        // failures and restarts below.
        AuthV4Impl.isInProgressSign = false
        AuthV4Impl.isAutoSignIn = AuthV4Account.enableAutoLogin

        // This is started and awaited at once, so it only moves the lookup onto the IO dispatcher;
        // a null result means there is nothing to agree to.
        val agreementDetermineBasePlayerFlow = scope.async(AuthV4Impl.ioDispatcher) {
            AuthV4Impl.agreementDetermineBasePlayer(playerInfo)
        }
        val agreement = agreementDetermineBasePlayerFlow.await()

        // No agreement to determine counts as agreed
        val result = if (agreement != null) {
            // Suspends until processAgreement resumes the continuation with the player's choice;
            // false ends the sign-in at the next step.
            suspendCancellableCoroutine<Boolean> { continuation ->
                AuthV4Impl.processAgreement(agreement.second.response, continuation)
            }
        } else {
            true
        }

        // A declined agreement reports -6 with AuthV4CancelDialog and no player.
        if (!result) {
            AuthV4Account.memoryReset()

            listener?.onAuthV4SignIn(
                ResultAPI(
                    -6,
                    ResultAPI.Code.AuthV4CancelDialog,
                    "Agreement determine base account has been canceled."
                ), null
            )

            return
        }

        // A missing, blank or unparsable stored value falls back to an empty object, so the
        // current player then counts as new.
        val agreementSentList: JSONObject = Property.INSTANCE.getValue("authv4.agreement_sent_player_list").let {
            try {
                if (!it.isNullOrBlank()) JSONObject(it) else JSONObject()
            } catch (_: Throwable) { JSONObject() }
        }

        var isNewGuest = true

        // The stored object is keyed by player id as a string; for example, player 1234 is matched
        // only by the key "1234".
        agreementSentList.keys().forEach {
            if (it == playerInfo.playerId.toString()) {
                isNewGuest = false
            }
        }

        // Records the sent agreement once per player id, on the IO dispatcher because it goes
        // through storage.
        if (isNewGuest) {
            withContext(AuthV4Impl.ioDispatcher) {
                AuthV4Impl.storeAgreementSent(playerInfo, agreementSentList)
            }
        }

        // Real-name verification ends this pass either way: once verification completes, a fresh
        // AUTO sign-in reruns the whole flow with the same listener, so this pass never reports
        // success.
        if (signInResult.code == ResultAPI.Code.RealNameVerification) {
            val realNameVerification = HiveModuleManager.getHiveModule(RealNameVerification::class.java.name) as? RealNameVerification

            if (realNameVerification != null) {
                realNameVerification.verify(HiveActivity.recentActivity, AuthV4Account.toHiveAccount()) {
                    AuthV4Impl.signIn(AuthV4.ProviderType.AUTO, null, listener)
                }
            } else {
                // 모듈이 없는 경우 로그인 실패 처리
                AuthV4Account.memoryReset()

                // The same -13 CommonLibraryMissing result is used for every missing-module case
                // below.
                listener?.onAuthV4SignIn(
                    ResultAPI(
                        -13,
                        ResultAPI.Code.CommonLibraryMissing,
                        "HiveRealNameVerification library missing."
                    ), null
                )
            }
            return
        }

        val adultConfirmResult: Pair<ResultAPI, IdentityVerification.Identity?> =
            when (Configuration.verificationMode.uppercase()) {
                "ADULT" -> {
                    // Suspends until the AdultConfirm dialog answers with a result and an optional
                    // identity; the isActive checks here and below keep a late or repeated
                    // callback from resuming a continuation that is already resumed or cancelled.
                    suspendCancellableCoroutine { continuation ->
                        val adultConfirm =
                            HiveModuleManager.getHiveModule(AdultConfirm::class.java.name) as? AdultConfirm?

                        if (adultConfirm != null) {
                            // AuthV4Impl.recentIdentity is passed in as the starting identity; it
                            // is cleared only after all gates succeed.
                            adultConfirm.show(HiveActivity.recentActivity, AuthV4Impl.recentIdentity) { api, identity ->
                                if (continuation.isActive) {
                                    continuation.resumeWith(Result.success(api to identity))
                                }
                            }
                        } else {
                            // 모듈이 없는 경우 로그인 실패 처리
                            AuthV4Account.memoryReset()

                            if (continuation.isActive) {
                                continuation.resumeWith(Result.success(ResultAPI(
                                    -13,
                                    ResultAPI.Code.CommonLibraryMissing,
                                    "HiveAdultConfirm library missing.") to null
                                ))
                            }
                        }
                    }
                }
                else -> {
                    LoggerImpl.d("[AdultConfirm] verificationMode: ${Configuration.verificationMode}")
                    // Any mode other than ADULT, compared case-insensitively, skips the dialog
                    // with a default ResultAPI and no identity.
                    ResultAPI() to null
                }
            }

        val adultConfirmApi = adultConfirmResult.first
        if (adultConfirmApi.isFailure) {
            AuthV4Account.memoryReset()
            listener?.onAuthV4SignIn(adultConfirmApi, null)
            return
        }

        // When the adult dialog produced no identity but one is kept from earlier, the
        // IdentityVerification module exchanges it for a signature; the result stays null if the
        // module is absent or the exchange fails, and the device check then receives null phone
        // fields.
        var exchangeSignatureResult = adultConfirmResult.second
        if (exchangeSignatureResult == null) {
            val recentIdentity = AuthV4Impl.recentIdentity
            if (recentIdentity != null) {
                val identityVerification =
                    HiveModuleManager.getHiveModule(IdentityVerification::class.java.name) as? IdentityVerification?

                exchangeSignatureResult = identityVerification?.exchangeSignature(HiveLifecycle.account, recentIdentity)

                if (exchangeSignatureResult != null) {
                    LoggerImpl.d("[IdentityVerification] exchangeSignature: Success.")
                } else {
                    LoggerImpl.w("[IdentityVerification] exchangeSignature: Failed.")
                }
            }
        }

        // Only an explicit false from the flag skips the device check.
        val deviceManagementResult = if (getDeviceManagementFlag() == false) {
            ResultAPI()
        } else {
            suspendCancellableCoroutine<ResultAPI> { continuation ->
                val isGuestOrU13 = if (Configuration.ageGateU13) true else playerInfo.isGuest
                val deviceManagement = HiveModuleManager.getHiveModule(DeviceManagement::class.java.name) as? DeviceManagement?

                if (deviceManagement != null) {
                    deviceManagement.checkDevice(
                        HiveActivity.recentActivity,
                        HiveLifecycle.account,
                        isGuestOrU13,
                        exchangeSignatureResult?.phoneCode,
                        exchangeSignatureResult?.phoneNumber,
                        exchangeSignatureResult?.signature
                    ) {
                        if (continuation.isActive) {
                            continuation.resumeWith(Result.success(it))
                        }
                    }
                } else {
                    // 모듈이 없는 경우 로그인 실패 처리
                    AuthV4Account.memoryReset()

                    if (continuation.isActive) {
                        continuation.resumeWith(Result.success(ResultAPI(
                            -13,
                            ResultAPI.Code.CommonLibraryMissing,
                            "HiveDeviceManagement library missing."
                        )))
                    }
                }
            }
        }

        if (deviceManagementResult.isFailure) {
            AuthV4Account.memoryReset()
            listener?.onAuthV4SignIn(deviceManagementResult, null)
            return
        }

        // The ANIMATE_GO gate applies only when that provider adapter exists; an adapter that is
        // already logged in passes without a new login.
        val animateGoAdapter = AuthV4ProviderAdapter.getInstance(AuthV4.ProviderType.ANIMATE_GO)
        if (animateGoAdapter != null) {
            val animateGoResult = if (animateGoAdapter.isLogIn) {
                ResultAPI()
            } else {
                suspendCancellableCoroutine<ResultAPI> { continuation ->
                    AuthV4ProviderAdapter.login(AuthV4.ProviderType.ANIMATE_GO) { api ->
                        if (continuation.isActive) {
                            continuation.resumeWith(Result.success(api))
                        }
                    }
                }
            }

            if (animateGoResult.isFailure) {
                AuthV4Account.memoryReset()
                listener?.onAuthV4SignIn(animateGoResult, null)
                return
            }
        }

        val hiveProviderInfo = playerInfo.providerInfoData[AuthV4.ProviderType.HIVE]
        val userToken = AuthV4ProviderHive.userToken
        // The Hive membership session is requested without waiting and its callback is ignored, so
        // the flow continues whether that request succeeds or not.
        if (hiveProviderInfo != null && userToken.isNullOrBlank()) {
            AuthV4ProviderHive.getMembershipSessionFromPlayerInfo(playerInfo) { _ -> }
        }

        // Waits for the profile fetch to finish but ignores its outcome, so a failed fetch does
        // not stop the sign-in.
        suspendCancellableCoroutine<Unit> { continuation ->
            val playerIdList = arrayListOf<Long>(playerInfo.playerId)
            AuthV4Impl.getProfile(playerIdList) { _, _ ->
                if (continuation.isActive) {
                    continuation.resumeWith(Result.success(Unit))
                }
            }
        }
        // The lifecycle is told about the sign-in here, before the repayment and GDPR gates, so a
        // later repayment restart happens after this notice.
        HiveLifecycle.onSignIn(AuthV4Impl.getAccountV4())

        if (ConfigurationImpl.isAgreementDetermineBaseAccount) {
            // Launched without being awaited, so the base-account agreement runs in the background
            // on the default dispatcher while the flow continues.
            scope.launch(AuthV4Impl.defaultDispatcher) {
                AuthV4Impl.agreementDetermineBaseAccount()
            }
        }

        // A refund-flagged user must go through repayment; as with real-name verification,
        // completion restarts an AUTO sign-in and this pass returns without reporting success.
        if (signInResult.code == ResultAPI.Code.RefundUser) {
            val repayment = HiveModuleManager.getHiveModule(Repayment::class.java.name) as? Repayment

            if (repayment != null) {
                repayment.showRepayment(HiveActivity.recentActivity, AuthV4Account.toHiveAccount()) {
                    AuthV4Impl.signIn(AuthV4.ProviderType.AUTO, null, listener)
                }
            } else {
                // 모듈이 없는 경우 로그인 실패 처리
                AuthV4Account.memoryReset()

                listener?.onAuthV4SignIn(
                    ResultAPI(
                        -13,
                        ResultAPI.Code.CommonLibraryMissing,
                        "HiveIapV4:Repayment"
                    ), null
                )
            }
            return
        }

        // Players with Hive provider info wait for the GDPR agreement check, while all other
        // players resume at once.
        suspendCancellableCoroutine<Unit?> { continuation ->
            if (playerInfo.providerInfoData[AuthV4.ProviderType.HIVE] != null) {
                AuthV4Impl.checkGDPRAgreement(playerInfo) {
                    if (continuation.isActive) {
                        continuation.resumeWith(Result.success(Unit))
                    }
                }
            } else if (continuation.isActive) {
                continuation.resumeWith(Result.success(null))
            }
        }

        // Cleared so that a later sign-in does not reuse this identity.
        AuthV4Impl.recentIdentity = null

        // Only this success report is switched to the main dispatcher; the failure reports above
        // run on whatever context the coroutine is using at that point.
        withContext(Dispatchers.Main) {
            LoggerImpl.d("[$fApiName] $signInResult")
            listener?.onAuthV4SignIn(signInResult, playerInfo)
        }
    }
}
