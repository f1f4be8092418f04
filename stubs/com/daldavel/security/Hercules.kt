// Stand-in for the anti-cheat library behind Hercules (not served): keeps what the SDK gives it.
package com.daldavel.security

import android.app.Activity

object Hercules {
    var gameId: String? = null
        private set
    var deviceId: String? = null
        private set
    var playerId: String? = null
        private set

    @JvmStatic
    fun initialize(activity: Activity, gameId: String) {
        this.gameId = gameId
    }

    @JvmStatic
    fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    @JvmStatic
    fun setPlayerId(playerId: String) {
        this.playerId = playerId
    }
}
