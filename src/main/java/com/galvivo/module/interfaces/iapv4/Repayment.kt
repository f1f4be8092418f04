package com.galvivo.module.interfaces.iapv4

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface Repayment : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.IapV4_Repayment
}
