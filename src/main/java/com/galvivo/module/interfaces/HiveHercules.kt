/*
 * Marker contract for the Hercules module; it supplies only its module name.
 */
package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface HiveHercules : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.Hercules
}
