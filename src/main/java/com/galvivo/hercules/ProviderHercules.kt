/*
 * Wraps the Hercules security library in a singleton that checks a flag before each call.
 * initialize must run first, and it succeeds only when a non-blank game id is configured. Until
 * then, setDeviceId and setPlayerId log an error and return. A null id is logged and not
 * forwarded.
 */
package com.galvivo.hercules

import com.daldavel.security.Hercules
import com.galvivo.HiveActivity
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl

object ProviderHercules {

    /**
     * Stays false until initialize has called the library. Nothing in this object resets it.
     */
    private var isInitialized = false

    fun initialize() {
        val gameId = Configuration.gameId
        if (gameId.isBlank()) {
            LoggerImpl.e("[Hercules] ProviderHercules Not set game id.")
            return
        }

        LoggerImpl.dL("[Hercules] ProviderHercules initialize. gameId : $gameId")
        LoggerImpl.dR("[Hercules] ProviderHercules initialize. gameId")

        // The flag is set only after this call returns, so an exception here leaves the provider
        // uninitialized.
        Hercules.initialize(HiveActivity.recentActivity, gameId)
        isInitialized = true
    }

    fun setDeviceId(deviceId: String?) {
        if (!isInitialized) {
            LoggerImpl.e("[Hercules] ProviderHercules setDeviceId() Not initialized")
            return
        }

        // The elvis branch runs only when deviceId is null, because the let block ends with a Unit
        // call.
        deviceId?.let {
            LoggerImpl.dL("[Hercules] ProviderHercules setDeviceId : $deviceId")
            LoggerImpl.dR("[Hercules] ProviderHercules setDeviceId")
            Hercules.setDeviceId(deviceId)
        } ?: run {
            LoggerImpl.e("[Hercules] ProviderHercules Not set device id.")
        }
    }

    fun setPlayerId(playerId: String?) {
        if (!isInitialized) {
            LoggerImpl.e("[Hercules] ProviderHercules setPlayerId() Not initialized")
            return
        }

        playerId?.let {
            LoggerImpl.dL("[Hercules] ProviderHercules setPlayerId : $playerId")
            LoggerImpl.dR("[Hercules] ProviderHercules setPlayerId")
            Hercules.setPlayerId(playerId)
        } ?: run {
            LoggerImpl.e("[Hercules] ProviderHercules Not set player id.")
        }
    }

}
