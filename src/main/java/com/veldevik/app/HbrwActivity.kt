package com.veldevik.app

import android.content.Intent
import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.veldevik.HbrwSDK
import com.veldevik.games.dv.BuildConfig
import com.veldevik.games.dv.R
import com.veldevik.google.HbrwPlayGamesAuth
import com.veldevik.google.HbrwPlayGamesInput
import com.veldevik.google.HbrwPlayIntegrity
import com.veldevik.meta.HbrwMeta
import com.veldevik.os.HbrwApplication
import org.cocos2dx.lib.Cocos2dxActivity

/**
 * The launcher activity (also reachable as org.cocos2dx.lua.AppActivity). It creates HbrwSDK and
 * hands the activity's lifecycle, results, permissions, intents and focus to the parts that wait
 * for them.
 */
open class HbrwActivity : Cocos2dxActivity() {
    var helper: HbrwActivityHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Firebase's init provider does this where the host starts the manifest's providers; the
        // call returns the app it made.
        FirebaseApp.initializeApp(this)
        HbrwSDK.createInstance(this)
        helper = HbrwActivityHelper(this)
        onBackPressedDispatcher.addCallback(this, HbrwActivityBackPressedCallback(this))
        HbrwApplication.storeDeepLinkIntent(intent)
        HbrwSDK.getInstance().airbridge.initialize(getString(R.string.airbridge_app_name),
            getString(R.string.airbridge_app_token), null, null, HbrwSDK.isDebug)
        HbrwSDK.getInstance().airbridge.handleDeeplink(intent)
        if (isPlayGamesOnPC()) {
            HbrwPlayGamesAuth.getInstance(this).initializeAndAutoSignIn()
            HbrwPlayGamesInput.getInstance(this).register()
        }
        HbrwPlayIntegrity().initialize()
        HbrwSDK.getInstance().hive.config.setZone(BuildConfig.USE_HIVE_REAL_ZONE)
        HbrwSDK.getInstance().hive.onCreate(savedInstanceState)
    }

    override fun onStart() { super.onStart(); HbrwSDK.getInstance().hive.onStart() }
    override fun onRestart() { super.onRestart(); HbrwSDK.getInstance().hive.onRestart() }
    override fun onResume() { super.onResume(); HbrwSDK.getInstance().hive.onResume() }
    override fun onPause() { super.onPause(); HbrwSDK.getInstance().hive.onPause() }
    override fun onStop() { super.onStop(); HbrwSDK.getInstance().hive.onStop() }
    override fun onDestroy() { super.onDestroy(); HbrwSDK.getInstance().hive.onDestroy() }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        HbrwSDK.getInstance().hive.onWindowFocusChanged(hasFocus)
    }

    @Deprecated("HiveActivity still takes permission results this way.")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        HbrwSDK.getInstance().hive.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        HbrwApplication.storeDeepLinkIntent(intent)
        HbrwSDK.getInstance().airbridge.handleDeeplink(intent)
        HbrwSDK.getInstance().hive.onNewIntent(intent)
    }

    @Deprecated("Facebook's CallbackManager still takes results this way.")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        HbrwMeta.onActivityResult(requestCode, resultCode, data)
        HbrwSDK.getInstance().hive.onActivityResult(requestCode, resultCode, data)
    }

    /** Google Play Games on PC declares this system feature. */
    fun isPlayGamesOnPC(): Boolean =
        packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")
}
