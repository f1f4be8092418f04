/*
 * Registers DataStoreImpl with HiveModuleManager during androidx.startup initialization, which
 * dependencies() orders after HiveCoreInitializer and HiveInitializer.
 */
package com.galvivo.datastore

import android.content.Context

import androidx.startup.Initializer

import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

class DataStoreInitializer : Initializer<DataStoreInitializer> {

    override fun create(context: Context): DataStoreInitializer {
        HiveModuleManager.discover(DataStoreImpl)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(
        HiveCoreInitializer::class.java,
        HiveInitializer::class.java
    )

}
