/*
 * Marker contract for the Hive store market module, supplying only its module name.
 */
package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface MarketHiveStore : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.IapV4_Market_HiveStore
}
