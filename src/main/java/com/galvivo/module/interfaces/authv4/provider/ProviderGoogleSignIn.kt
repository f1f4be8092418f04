/*
 * Google sign-in provider contract; it extends GoogleSignInModule rather than HiveModule and adds
 * only its name.
 */
package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.GoogleSignInModule
import com.galvivo.module.HiveModuleName

interface ProviderGoogleSignIn : GoogleSignInModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Provider_Google_SignIn
}
