/*
 * Runs setup in coroutines. It returns early when auth is already initialized or a setup is
 * already running, and otherwise marks setup as in progress. Configuration parsing must succeed
 * first. Metadata and agreement requests then run in parallel, followed by integration and IDP
 * list requests, and each result passes through an AuthV4Impl process step whose false return ends
 * setup. Logging, advertising id, provision download, promotion and emulator checks run unawaited
 * alongside, and time spent waiting on UI steps is tracked apart from total time.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.base.Android
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AuthV4SetupCoroutine(
    private val setupListener: AuthV4.AuthV4SetupListener,
) {

    /**
     * background setup api flow
     */
    suspend fun setup(coroutineScope: CoroutineScope) {
        val startTimestamp = System.currentTimeMillis()
        var uiDelayTimestamp = 0L

        if (AuthImpl.isInitialize) {
            withContext(Dispatchers.Main) {
                SetupAlreadyInitialized(setupListener)()
            }
            return
        }

        // The flag is set here, before any suspension, so a later call sees it and gets the
        // in-progress notice instead of starting a second flow.
        if (AuthV4Impl.isInProgressSetup) {
            withContext(Dispatchers.Main) {
                notifySetupInProgress(setupListener)
            }
            return
        } else {
            AuthV4Impl.isInProgressSetup = true
        }

        val callPrevViewMethodName = LoggerImpl.getCallMethodName(2)

        AuthV4Impl.internalAuthV4SetupListener = SetupCallbackListener(callPrevViewMethodName, setupListener)
        coroutineScope.launch(AuthV4Impl.defaultDispatcher) { logHiveCoreVersion() }

        val licenseXmlParseAsync = coroutineScope.async(AuthV4Impl.defaultDispatcher) { parseXmlConfiguration(setupListener) }
        // Everything below depends on the parsed configuration, so a false result stops setup
        // here.
        if (licenseXmlParseAsync.await().not()) {
            return
        }

        coroutineScope.launch(AuthV4Impl.defaultDispatcher) { logSetupAdvertisingId(setupListener) }

        AuthV4Impl.mainLooperHandler.post {
            Android.isEmulator()
            AuthV4Impl.checkEmulator()
        }

        coroutineScope.launch(AuthV4Impl.ioDispatcher) { requestProvisionDownloadSetup(); SetupPromotionCoroutine()() }

        val asyncGetMetaDataFlow = coroutineScope.async(AuthV4Impl.ioDispatcher) { getMetaDataFlow() }
        val asyncGetAgreementFlow = coroutineScope.async(AuthV4Impl.ioDispatcher) { getAgreementFlow() }

        // Holds a start time here and becomes elapsed waiting time at the later subtraction; e.g.
        // awaits taking 300 ms plus 200 ms of maintenance handling give 500, so a 1200 ms total
        // logs 700 ms of setup time.
        uiDelayTimestamp = System.currentTimeMillis()

        val prevActionReturn = asyncGetMetaDataFlow.await()
        if (AuthV4Impl.processProvisionBlockedCountry(prevActionReturn).not()) {
            return
        }
        // Agreement was requested alongside metadata, so it may already be done; it is awaited
        // only after the blocked-country check passes.
        val agreeReturn = asyncGetAgreementFlow.await()
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.SDK_BEGIN)
        if (AuthV4Impl.processAgreementWithMaintenance(agreeReturn).not()) {
            return
        }

        uiDelayTimestamp = System.currentTimeMillis() - uiDelayTimestamp

        val asyncIntegrationFlow = coroutineScope.async(AuthV4Impl.ioDispatcher) { integrationFlow() }
        val asyncIdpListFlow = coroutineScope.async(AuthV4Impl.ioDispatcher) { idpFlow() }

        val integrationReturn = asyncIntegrationFlow.await().apply {
            AuthV4Impl.processProvisionIntegration(this)
        }
        coroutineScope.launch(AuthV4Impl.defaultDispatcher) { logProvisionIntegration() }
        val maintenanceTimestamp = System.currentTimeMillis()                        // ui delay
        if (AuthV4Impl.processProvisionIntegrationMaintenance(integrationReturn).not()) {
            return
        }
        uiDelayTimestamp += System.currentTimeMillis() - maintenanceTimestamp        // ui delay

        // The IDP list was fetched while integration and maintenance were processed.
        val idpReturn = asyncIdpListFlow.await()
        if (AuthV4Impl.processGetIDPList(idpReturn).not()) {
            return
        }

        AuthV4Impl.processSignInType()

        val totalTime = System.currentTimeMillis() - startTimestamp
        LoggerImpl.i("Setup flow ui delayed $uiDelayTimestamp ms")
        LoggerImpl.i("Setup flow time is ${totalTime - uiDelayTimestamp} ms")
        LoggerImpl.i("Setup flow full completed in $totalTime ms")
    }

    private fun logProvisionIntegration() {
        LoggerImpl.i(AuthV4.TAG, "[Setup. Provision Integration finished]")
    }
}
