/*
 * Declares the Google Sign-In module, registered under the Sign-In provider name; sign-in and
 * sign-out report a Boolean, a nullable string and, for sign-ins, the account.
 */
package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface GoogleSignIn : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Provider_Google_SignIn

    val googleAppId: String
    val currentAccount: GoogleAccount?
    fun setRequestEmail(requestEmail: Boolean)
    fun setRequestServerAuthCode(requestServerAuthCode: Boolean)
    fun getGoogleServerClientId(): String
    fun signIn(listener: (Boolean, String?, GoogleAccount?) -> Unit)
    fun silentSignIn(listener: (Boolean, String?, GoogleAccount?) -> Unit)
    fun signOut(listener: (Boolean, String?) -> Unit)

    /** The signed-in Google account. */
    interface GoogleAccount {
        // Every account field is nullable, so callers must handle a missing id, token, name,
        // photo, email or auth code.
        val openId: String?
        val openIdToken: String?
        val displayName: String?
        val photoUrl: String?
        val email: String?
        val serverAuthCode: String?
    }
}
