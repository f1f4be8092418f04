/*
 * Marker contract for the ONE store V4 market module, supplying only its name.
 */
package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface MarketOneStoreV4 : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.IapV4_Market_OneStoreV4
}
