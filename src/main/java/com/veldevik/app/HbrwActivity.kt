package com.veldevik.app

import android.os.Bundle
import com.veldevik.HbrwSDK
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
        HbrwSDK.createInstance(this)
        helper = HbrwActivityHelper(this)
        onBackPressedDispatcher.addCallback(this, HbrwActivityBackPressedCallback(this))
    }

    /** Google Play Games on PC declares this system feature. */
    fun isPlayGamesOnPC(): Boolean =
        packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")
}
