/*
 * Registers IapV4Impl with the module manager during app startup; listing HiveCoreInitializer as a
 * dependency makes the startup library run that initializer first.
 */
package com.galvivo.iapv4

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

class IapV4Initializer : Initializer<IapV4Initializer> {
    override fun create(context: Context): IapV4Initializer {
        // 모듈 등록
        HiveModuleManager.discover(IapV4Impl)

        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(HiveCoreInitializer::class.java)
    }
}
