/*
 * Marker contract for the C2s plugin module, supplying only its name.
 */
package com.galvivo.module.interfaces.plugin

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface C2s : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.Plugin_C2s
}
