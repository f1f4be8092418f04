/*
 * Bridges app and account lifecycle events to UserEngagement. Creating an instance registers it
 * with HiveLifecycle and HiveActivity. URIs then arrive through onProcessUri, onNewIntent and
 * onResume and go to UserEngagement.processUri, while sign-out and sign-in switch engagement
 * readiness.
 */
package com.galvivo.userengagement

import android.app.Activity
import android.content.Intent
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveUserEngagement.EventState
import com.galvivo.module.interfaces.HiveUserEngagement.EventType
import com.galvivo.module.interfaces.HiveUserEngagement.UserEngagementListener
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.standalone.HiveLifecycle.HiveAccount
import com.galvivo.standalone.HiveLifecycle.HiveLifecycleListener
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

internal class UserEngagementLifecycle : OnActivityLifecycle(), HiveLifecycleListener {

    /**
     * Registration happens on construction, so creating the object is all it takes to hook it up.
     */
    init {
        HiveLifecycle.registerHiveLifecycleListeners(this)
        HiveActivity.registerHiveActivityLifecycleListeners(this)
    }

    override fun onProcessUri(uri: String) {
        UserEngagement.processUri(uri)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        // The data URI is tried first, and the "action" extra is read only when there is no data
        // string.
        if (intent?.dataString != null) {
            LoggerImpl.d("[UserEngagement] onNewIntent::intent.getDataString : ${intent.dataString}")

            if (intent.dataString != null && UserEngagement.processUri(intent.dataString as String)) {
                // Cleared only when processUri returns true, so a later onResume that rereads the
                // intent does not process the same URI again; a rejected URI is left in place.
                intent.data = null
            }
        } else if (intent?.getStringExtra("action") != null) {
            LoggerImpl.d("[UserEngagement] onNewIntent::intent.getStringExtra(\"action\") : ${intent.getStringExtra("action")}")

            if (intent.getStringExtra("action") != null && UserEngagement.processUri(intent.getStringExtra("action") as String)) {
                // The extra follows the same rule and is removed only after a successful
                // processUri.
                intent.removeExtra("action")
            }
        } else {
            LoggerImpl.d("[UserEngagement] onNewIntent::intent has no value")
        }
    }

    override fun onResume(activity: Activity) {
        val intent = activity.intent
        if (intent?.dataString != null) {
            LoggerImpl.d("[UserEngagement] onResume::intent.getDataString : ${intent.dataString}")

            if (intent.dataString != null && UserEngagement.processUri(intent.dataString as String)) {
                intent.data = null
            }
        } else if (intent?.getStringExtra("action") != null) {
            LoggerImpl.d("[UserEngagement] onResume::intent.getStringExtra(\"action\") :${intent.getStringExtra("action")}")

            if (intent.getStringExtra("action") != null && UserEngagement.processUri(intent.getStringExtra("action") as String)) {
                intent.removeExtra("action")
            }
        } else {
            LoggerImpl.d("[UserEngagement] onResume::intent has no value")
        }
    }

    override fun onSignOut() {
        UserEngagement.setEngagementReady(false)
    }

    override fun onSignIn(hiveAccount: HiveAccount) {
        // Pending events are handled on every sign-in, before the stand-alone check.
        UserEngagement.handleEvents()

        if (HiveLifecycle.isStandAlone()) {
            // In stand-alone mode, a listener that ignores every callback replaces any earlier one
            // and readiness is set to true; otherwise readiness is left as it was.
            UserEngagement.engagementListener = (object : UserEngagementListener {
                override fun onEngagement(
                    result: ResultAPI,
                    eventType: EventType,
                    eventState: EventState,
                    param: JSONObject?
                ) {
                    // No-op
                }
            })
            UserEngagement.setEngagementReady(true)
        }
    }
}
