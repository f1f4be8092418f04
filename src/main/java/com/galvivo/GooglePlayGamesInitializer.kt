/*
 * Registers the Google Play Games module with HiveModuleManager during androidx.startup, building
 * it with the startup context.
 */
package com.galvivo

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.base.HiveInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.googleplaygames.HiveModuleGooglePlayGames

class GooglePlayGamesInitializer : Initializer<GooglePlayGamesInitializer> {
    override fun dependencies(): List<Class<out Initializer<*>>> {
        // Listing GoogleBaseInitializer means its create finishes first, so the Google base module
        // is registered before this one.
        return listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java, GoogleBaseInitializer::class.java)
    }

    override fun create(context: Context): GooglePlayGamesInitializer {
        HiveModuleManager.discover(HiveModuleGooglePlayGames(context))
        return this
    }
}
