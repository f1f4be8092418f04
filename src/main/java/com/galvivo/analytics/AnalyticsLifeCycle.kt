/*
 * Forwards Hive lifecycle and activity callbacks to AnalyticsImpl and RemoteLoggerV2, registering
 * itself for both kinds in init. Analytics is initialized on agreement when
 * ConfigurationImpl.isAgreementDetermineBaseAccount is true, and otherwise when initialization or
 * setup finishes. Sign-in sets the custom user id and activates the concurrent-user log; sign-out
 * clears the id and deactivates it.
 */
package com.galvivo.analytics

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.HiveActivity
import com.galvivo.analytics.logger.RemoteLoggerV2
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.NetworkObserver
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.OnActivityLifecycle

/**
 * 각 Activity 가 생성/표기/종료 되는 시점 등에 대해서
 * 하위 모듈들이 적절한 구현을 할 수 있도록 콜백 함수들을 정리해 놓은 클래스
 */
class AnalyticsLifeCycle : OnActivityLifecycle(), HiveLifecycle.HiveLifecycleListener {
    init {
        HiveLifecycle.registerHiveLifecycleListeners(this)
        HiveActivity.registerHiveActivityLifecycleListeners(this)
    }

    /**
     * Transfer readiness starts from the current network state and afterwards follows
     * onNetworkAvailable.
     */
    private fun analyticsInit() {
        val analyticsId = Configuration.getAnalyticsId()

        AnalyticsImpl.initialize(
            HiveLifecycle.account.did,
            analyticsId
        )
        AnalyticsImpl.setTransferReadyState(HiveLifecycle.networkAvailable)
    }

    override fun onAgreement() {
        // When the agreement decides, analytics starts here; the AGREEMENT_POPUP funnel log is
        // sent either way.
        if (ConfigurationImpl.isAgreementDetermineBaseAccount) {
            analyticsInit()
        }

        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.AGREEMENT_POPUP)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        // The observer attached on every activity creation is detached again in onSignIn.
        NetworkObserver.attach(AnalyticsImpl.getNetworkResponseObserver())
        AnalyticsImpl.onCreate(activity.intent)

    }


    /**
     * onInitializeFinished and onSetupFinished share this path, so with the flag false both can
     * call analyticsInit; the device info log is sent in either case.
     */
    override fun onInitializeFinished() {
        if (ConfigurationImpl.isAgreementDetermineBaseAccount == false) {
            analyticsInit()
        }

        AnalyticsImpl.sendDeviceInfoLog()
    }

    override fun onNetworkAvailable(isAvailable: Boolean) {
        AnalyticsImpl.setTransferReadyState(isAvailable)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        AnalyticsImpl.onNewIntent(activity, intent)

        RemoteLoggerV2.onNewIntent(activity, intent)
    }

    override fun onPause(activity: Activity) {
        AnalyticsImpl.onPause(activity)
    }

    override fun onProcessUri(s: String) {
        super.onProcessUri(s)
    }

    override fun onReset() {
        super.onReset()
    }

    override fun onResume(activity: Activity) {
        AnalyticsImpl.onResume(activity)

        RemoteLoggerV2.onResume(activity)
    }

    override fun onSetupFinished() {
         if (ConfigurationImpl.isAgreementDetermineBaseAccount == false) {
             analyticsInit()
         }

        AnalyticsImpl.sendDeviceInfoLog()
    }

    override fun onSignIn(hiveAccount: HiveLifecycle.HiveAccount) {
        NetworkObserver.detach(AnalyticsImpl.getNetworkResponseObserver())

        // Prefers a non-blank vid, then a non-blank uid: vid "" with uid "u1" gives "u1". If both
        // are blank, the custom user id is left unchanged.
        val customUserId: String? = let {
            val vid = hiveAccount.vid
            if (vid.isNullOrBlank() == false) return@let vid

            val uid = hiveAccount.uid
            if (uid.isNullOrBlank() == false) return@let uid

            return@let null
        }
        customUserId?.apply {
            AnalyticsImpl.setCustomUserId(this)
        }

        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.LOGIN)
        AnalyticsImpl.activateConCurrentUserLog()
        AnalyticsImpl.sendStandardEvent(AnalyticsProviderAdapter.StandardEventType.SIGN_IN)
        AnalyticsImpl.sendDeviceInfoLog()
    }

    override fun onSignOut() {
        // Passing null clears the id set at sign-in.
        AnalyticsImpl.setCustomUserId(null)
        AnalyticsImpl.deactivateConcurrentUserLog()
        AnalyticsImpl.sendStandardEvent(AnalyticsProviderAdapter.StandardEventType.SIGN_OUT)
    }
}
