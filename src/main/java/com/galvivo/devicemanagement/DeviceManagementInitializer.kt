/*
 * Registers the DeviceManagement module with HiveModuleManager when androidx.startup runs this
 * initializer, which happens only after HiveCoreInitializer has run.
 */
package com.galvivo.devicemanagement

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

class DeviceManagementInitializer : Initializer<DeviceManagementInitializer> {
    override fun create(context: Context): DeviceManagementInitializer {
        HiveModuleManager.discover(DeviceManagement)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(HiveCoreInitializer::class.java)
}
