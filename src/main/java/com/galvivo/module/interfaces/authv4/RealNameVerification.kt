package com.galvivo.module.interfaces.authv4

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface RealNameVerification : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Real_Name_Verification
}
