/*
 * An androidx.startup initializer that hands ChatImpl to HiveModuleManager.discover when the app
 * starts, and returns itself as its result.
 */
package com.galvivo.chat

import android.content.Context

import androidx.startup.Initializer

import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

class ChatInitializer : Initializer<ChatInitializer> {

    override fun create(context: Context): ChatInitializer {
        // Registers ChatImpl with the module manager during app startup.
        HiveModuleManager.discover(ChatImpl)
        return this
    }

    /**
     * The startup library runs both listed initializers before create is called.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(
        HiveCoreInitializer::class.java,
        HiveInitializer::class.java
    )

}
