package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface MarketAmazon : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.IapV4_Market_Amazon
}
