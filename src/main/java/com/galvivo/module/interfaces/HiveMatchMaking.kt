package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface HiveMatchMaking : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.MatchMaking
}
