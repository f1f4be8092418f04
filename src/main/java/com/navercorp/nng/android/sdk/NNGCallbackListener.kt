package com.navercorp.nng.android.sdk

/** What the SDK reports to the game: loaded, unloaded, and an in-game menu code from a banner. */
interface NNGCallbackListener {
    fun onSdkDidLoaded()
    fun onSdkDidUnloaded()
    fun onCallInGameMenuCode(inGameMenuCode: String)
}
