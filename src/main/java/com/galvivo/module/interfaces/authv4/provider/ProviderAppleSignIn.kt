/*
 * Contract for the Apple sign-in provider: it exposes a service id and a redirect uri, and login
 * reports a nullable code and message to a lambda.
 */
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface ProviderAppleSignIn : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Provider_Apple_SignIn
    val appleSignInServiceId: String
    val appleSignInUrlDefinedRedirectUri: String
    fun login(activity: Activity, listener: (code:String?, msg:String?) -> Unit)
}
