/*
 * Marker contract for the Facebook sign-in provider, supplying only its module name.
 */
package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface ProviderFacebook : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Provider_Facebook
}
