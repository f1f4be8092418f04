/*
 * Declares the in-app update contract. launchAppUpdateFlow takes the update type as an Int and
 * reports progress through UpdateFlowListener's five callbacks, and completeUpdate passes a
 * Boolean to an optional listener.
 */
package com.galvivo.module.interfaces.authv4

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface GoogleInAppUpdate: HiveModule {

    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Google_InAppUpdate

    fun launchAppUpdateFlow(appUpdateType: Int, listener: UpdateFlowListener?)
    fun completeUpdate(listener:((Boolean) -> Unit)? = null)

    interface UpdateFlowListener {
        fun onNotAvailable()
        fun onDownloading()
        fun onDownloaded()
        fun onDeveloperTriggered()
        fun onCanceled()
    }
}
