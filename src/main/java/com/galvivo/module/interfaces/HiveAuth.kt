/*
 * Auth module contract, named HiveModuleName.Auth by default; login takes a login type and a
 * listener, and either may be null.
 */
package com.galvivo.module.interfaces

import com.galvivo.Auth.AuthLoginListener
import com.galvivo.Auth.LoginType
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface HiveAuth : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.Auth
    fun login( loginType: LoginType?, listener: AuthLoginListener? )
}
