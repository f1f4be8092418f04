/*
 * Gathers the Hive feature wrappers in one object and passes the host's activity lifecycle events
 * on to HiveActivity. Each handler looks up the SDK's main activity and skips the Hive call when
 * there is none. Pause and resume also reach HbrwLocation. setup writes the global Configuration
 * fields and then hands the caller's callback to auth.
 */
package com.veldevik.hive

import android.content.Intent
import android.os.Bundle
import com.veldevik.HbrwSDK
import com.veldevik.os.HbrwLocation
import com.galvivo.Configuration
import com.galvivo.HiveActivity

/**
 * The certificate key is read only by setup.
 */
class HbrwHive (private val mCertificateKey:String) {
    companion object {
        private const val LOG_TAG = "HbrwHive"
    }

    /**
     * The feature wrappers are built eagerly when HbrwHive is constructed and exist even if setup
     * is never called.
     */
    val auth= HbrwHiveAuth()
    val promotion = HbrwHivePromotion()
    val social = HbrwHiveSocial()
    val billing = HbrwHiveBilling()
    val config = HbrwHiveConfiguration()
    val dataStore = HbrwHiveDataStore()
    val push = HbrwHivePush()
    val analytics = HbrwHiveAnalytics()

    /**
     * Every lifecycle forwarder below follows the same pattern: when HbrwSDK.getInstance() is
     * null, the Hive call is skipped without notice.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val mainActivity = HbrwSDK.getInstance()?.mainActivity
        if (mainActivity != null) {
            HiveActivity.onActivityResult(mainActivity, requestCode, resultCode, data)
        }
    }
    fun onCreate(savedInstanceState: Bundle?) {
        val mainActivity = HbrwSDK.getInstance()?.mainActivity
        if (mainActivity != null) {
            HiveActivity.onCreate(mainActivity, savedInstanceState)
        }
    }
    fun onDestroy() {
        val mainActivity = HbrwSDK.getInstance()?.mainActivity
        if (mainActivity != null) {
            HiveActivity.onDestroy(mainActivity)
        }
    }
    fun onNewIntent(intent: Intent) {
        val mainActivity = HbrwSDK.getInstance()?.mainActivity
        if (mainActivity != null) {
            HiveActivity.onNewIntent(mainActivity, intent)
        }
    }
    fun onPause() {
        val mainActivity = HbrwSDK.getInstance()?.mainActivity
        if (mainActivity != null) {
            HiveActivity.onPause(mainActivity)
        }
        // HbrwLocation is paused even when no main activity exists.
        HbrwLocation.instance.onPause()
    }
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val mainActivity = HbrwSDK.getInstance()?.mainActivity
        if (mainActivity != null) {
            HiveActivity.onRequestPermissionsResult(mainActivity, requestCode, permissions, grantResults)
        }
    }
    fun onRestart() {
        val mainActivity = HbrwSDK.getInstance()?.mainActivity
        if (mainActivity != null) {
            HiveActivity.onRestart(mainActivity)
        }
    }
    fun onResume() {
        val mainActivity = HbrwSDK.getInstance()?.mainActivity
        if (mainActivity != null) {
            HiveActivity.onResume(mainActivity)
        }
        // As in onPause, location resumes whether or not the Hive call ran.
        HbrwLocation.instance.onResume()
    }
    fun onStart() {
        val mainActivity = HbrwSDK.getInstance()?.mainActivity
        if (mainActivity != null) {
            HiveActivity.onStart(mainActivity)
        }
    }
    fun onStop() {
        val mainActivity = HbrwSDK.getInstance()?.mainActivity
        if (mainActivity != null) {
            HiveActivity.onStop(mainActivity)
        }
    }
    fun onWindowFocusChanged(hasFocus: Boolean) {
        val mainActivity = HbrwSDK.getInstance()?.mainActivity
        if (mainActivity != null) {
            HiveActivity.onWindowFocusChanged(mainActivity, hasFocus)
        }
    }

    /**
     * The Configuration fields are global, so calling setup again overwrites them for every user.
     * The callback goes only to auth.setup.
     */
    fun setup(callback: (String, String) -> Unit) {
        Configuration.hiveCertificationKey = mCertificateKey
        Configuration.useLog = false
        Configuration.useHercules = true

        auth.setup(callback)
    }

}
