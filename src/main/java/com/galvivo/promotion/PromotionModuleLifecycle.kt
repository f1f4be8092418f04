/*
 * Forwards activity results, configuration changes and SDK lifecycle events to PromotionImpl. The
 * instance subscribes itself to both HiveLifecycle and HiveActivity from its init block, so
 * constructing it is enough to start delivery. It keeps no state, and each callback simply passes
 * through.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import com.galvivo.HiveActivity
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.OnActivityLifecycle

internal class PromotionModuleLifecycle : OnActivityLifecycle(), HiveLifecycle.HiveLifecycleListener {

    init {
        HiveLifecycle.registerHiveLifecycleListeners(this)
        HiveActivity.registerHiveActivityLifecycleListeners(this)
    }

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        PromotionImpl.onConfigurationChanged(activity, newConfig)
    }

    /**
     * Both the initialize-finished and setup-finished callbacks call initialize, so it can run
     * twice when both events fire.
     */
    override fun onInitializeFinished() {
        PromotionImpl.initialize()
    }

    override fun onSetupFinished() {
        PromotionImpl.initialize()
    }

    /**
     * The login flag is set before promotion data is refreshed; sign-out only clears the flag and
     * triggers no refresh.
     */
    override fun onSignIn(hiveAccount: HiveLifecycle.HiveAccount) {
        PromotionImpl.setLoggedIn(true)
        PromotionImpl.updatePromotionData()
    }

    override fun onSignOut() {
        PromotionImpl.setLoggedIn(false)
    }
}
