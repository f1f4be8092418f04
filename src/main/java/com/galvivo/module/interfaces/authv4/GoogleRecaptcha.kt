/*
 * Marker contract for the AuthV4 reCAPTCHA module, supplying only its module name.
 */
package com.galvivo.module.interfaces.authv4

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface GoogleRecaptcha : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Google_Recaptcha
}
