/*
 * An androidx.startup initializer with no dependencies. At app start it stores the application
 * context in initContext, which HiveContext falls back on. Callers check isInitContextInitialized
 * before reading that lateinit field.
 */
package com.prilerex.hivecore

import android.annotation.SuppressLint
import android.content.Context
import androidx.startup.Initializer

class HiveCoreInitializer: Initializer<HiveCoreInitializer> {

    override fun create(context: Context): HiveCoreInitializer {
        initContext = context.applicationContext
        Logger.coreLog("HiveCoreInitializer created.")
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var initContext: Context

        fun isInitContextInitialized() = this::initContext.isInitialized
    }
}
