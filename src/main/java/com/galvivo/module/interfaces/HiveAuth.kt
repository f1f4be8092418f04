package com.galvivo.module.interfaces

import com.galvivo.auth.AuthDataInterface.AuthLoginListener
import com.galvivo.auth.AuthDataInterface.LoginType
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface HiveAuth : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.Auth
    fun login( loginType: LoginType?, listener: AuthLoginListener? )
}
