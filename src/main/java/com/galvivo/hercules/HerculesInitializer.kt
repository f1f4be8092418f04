/*
 * Connects the Hercules module to app startup and to Hive lifecycle events. Creation runs after
 * the core initializer, registers this object with the module manager and subscribes a lifecycle
 * listener. The initialize-finished and setup-finished callbacks both run the same init path: if
 * Hercules is enabled, it loads the native library, initializes the provider and passes it the
 * device id. Sign-in passes a player id.
 */
package com.galvivo.hercules

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.HiveHercules
import com.galvivo.standalone.HiveLifecycle

class HerculesInitializer : Initializer<HerculesInitializer>, HiveHercules {

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(HiveCoreInitializer::class.java)
    }

    override fun create(context: Context): HerculesInitializer {
        HiveModuleManager.discover(this)
        HiveLifecycle.registerHiveLifecycleListeners(object : HiveLifecycle.HiveLifecycleListener {
            override fun onInitializeFinished() {
                // Both callbacks call this without any guard, so if both fire, the library load
                // and provider initialization run twice.
                processInitHercules()
            }
            override fun onSetupFinished() {
                processInitHercules()
            }
            override fun onSignIn(hiveAccount: HiveLifecycle.HiveAccount) {
                // Uses vid when it is neither null nor empty, and otherwise uses uid. If uid is
                // also null, setPlayerId only logs an error.
                val playerId: String?
                if (!hiveAccount.vid.isNullOrEmpty()) {
                    playerId = hiveAccount.vid
                } else {
                    playerId = hiveAccount.uid
                }
                ProviderHercules.setPlayerId(playerId)
            }
        })
        return this
    }

    private fun processInitHercules() {
        if (Configuration.useHercules) {
            Logger.w("[Hercules] Hercules is enabled.")

            // Catching Throwable sends both an UnsatisfiedLinkError from loadLibrary and any
            // failure in initialize down the same log-and-finish path.
            try {
                System.loadLibrary("Hercules")

                ProviderHercules.initialize()
                ProviderHercules.setDeviceId(HiveLifecycle.account.did)
            } catch (t: Throwable) {
                Logger.e("[Hercules] Hercules native library(so) does not found. $t")
                Android.finish()
            }
        } else {
            Logger.w("[Hercules] Hercules is disabled.")
        }
    }

    override fun getVersionInfo(): MutableMap<String, String> {
        return HashMap<String, String>().apply {
            put(ModuleCheckName.hive_Hercules, "26.6.0")
            try {
                put(ModuleCheckName.hercules_Security, "20250219")
            } catch (t: Throwable) {}
        }
    }

}
