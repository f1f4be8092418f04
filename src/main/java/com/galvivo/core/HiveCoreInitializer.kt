/*
 * Runs as an androidx.startup initializer with no dependencies. It stores the application context
 * in a companion field for code that has no Context of its own.
 */
package com.galvivo.core

import android.content.Context
import androidx.startup.Initializer

class HiveCoreInitializer : Initializer<HiveCoreInitializer> {

    override fun create(context: Context): HiveCoreInitializer {
        initContext = context.applicationContext
        Logger.coreLog("HiveCoreInitializer created.")
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

    companion object {
        /**
         * The JvmName annotations keep the generated accessors from clashing with the explicit
         * getInitContext and setInitContext functions.
         */
        @get:JvmName("initContextValue") @set:JvmName("initContextValue")
        lateinit var initContext: Context
        fun getInitContext() = initContext
        fun setInitContext(context: Context) { initContext = context }

        fun isInitContextInitialized(): Boolean {
            // Lets callers check before reading, since reading the unset field throws.
            return ::initContext.isInitialized
        }
    }
}
