/*
 * Adapts an InAppUpdate instance to the GoogleInAppUpdate module interface. Any exception from
 * launching or completing is turned into a failure callback, onNotAvailable or false, and is not
 * thrown. getVersionInfo also reports the Play update library version from a classpath resource.
 */
package com.galvivo.authv4.google.inappupdate

import androidx.annotation.AnyThread
import com.galvivo.HiveActivity
import com.galvivo.module.ModuleCheckName

class HiveModuleInAppUpdate : com.galvivo.module.interfaces.authv4.GoogleInAppUpdate {

    /**
     * Created on first use, inside runCatching, so a failing constructor is also reported to the
     * listener.
     */
    private val googleInAppUpdate by lazy {
        InAppUpdate()
    }

    override fun getVersionInfo(): MutableMap<String, String> {
        val versionInfo = HashMap<String, String>()
        versionInfo[ModuleCheckName.hive_Authv4_Google_Inappupdate] = "26.6.0"
        // If the resource or activity cannot be read, only the module's own version entry is
        // returned.
        runCatching {
            val properties = java.util.Properties()
            HiveActivity.getRecentActivity().classLoader.getResourceAsStream("app-update.properties").use { properties.load(it) }
            versionInfo[ModuleCheckName.google_Play_Appupdate] = properties.getProperty("version")
        }
        return versionInfo
    }

    @AnyThread
    override fun launchAppUpdateFlow(appUpdateType: Int, listener: com.galvivo.module.interfaces.authv4.GoogleInAppUpdate.UpdateFlowListener?) {
        runCatching {
            googleInAppUpdate.launchAppUpdateFlow(appUpdateType, listener)
        }.onFailure {
            listener?.onNotAvailable()
        }
    }

    @AnyThread
    override fun completeUpdate(listener: ((Boolean) -> Unit)?) {
        runCatching {
            googleInAppUpdate.completeUpdate(listener)
        }.onFailure {
            listener?.invoke(false)
        }
    }

}
