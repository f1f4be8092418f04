/*
 * Marker contract for the Facebook cloud game A2U push module, supplying only its name.
 */
package com.galvivo.module.interfaces.push

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface FacebookCloudGameA2u : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.Push_FacebookCloudGame_A2u
}
