/*
 * Marker contract for the vivo market module, supplying only its name.
 */
package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface MarketVivo : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.IapV4_Market_Vivo
}
