package com.galvivo.iapv4.oppo

/**
 * Checks for the OPPO game SDK the market needs.
 */
internal class OppoStoreHelper {
    /**
     * Returns false when the SDK class cannot be found.
     */
    internal fun checkOppoSDKAvailable(): Boolean = try {
        Class.forName("com.nearme.game.sdk.GameCenterSDK")
        true
    } catch (e: Exception) {
        false
    }
}
