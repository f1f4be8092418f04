/*
 * Registers the Hive membership module with the module manager when androidx.startup runs this
 * initializer.
 */
package com.galvivo

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.hivemembership.HiveModuleHiveMembership

/**
 * Hive Membership 초기화 클래스
 */
class HiveMembershipInitializer : Initializer<HiveMembershipInitializer> {

    override fun create(context: Context): HiveMembershipInitializer {

        HiveModuleManager.discover(HiveModuleHiveMembership())
        return this@HiveMembershipInitializer
    }

    /**
     * Startup runs the core and base initializers before create, so both are set up before this
     * module is discovered.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {

        return listOf(
            HiveCoreInitializer::class.java,
            HiveInitializer::class.java
        )
    }
}
