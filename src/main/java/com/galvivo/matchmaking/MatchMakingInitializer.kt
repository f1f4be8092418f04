/*
 * An androidx.startup initializer that passes MatchMakingImpl to HiveModuleManager.discover while
 * the app starts; create returns the initializer itself as the value it produces.
 */
package com.galvivo.matchmaking

import android.content.Context

import androidx.startup.Initializer

import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

class MatchMakingInitializer : Initializer<MatchMakingInitializer> {

    override fun create(context: Context): MatchMakingInitializer {
        // Registers MatchMakingImpl with the module manager during app startup.
        HiveModuleManager.discover(MatchMakingImpl)
        return this
    }

    /**
     * androidx.startup runs these two initializers first, so create only runs after them.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(
        HiveCoreInitializer::class.java,
        HiveInitializer::class.java
    )

}
