package com.galvivo.module.interfaces.agerange

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface GoogleAgeSignals : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AgeRange_Google_AgeSignals
}
