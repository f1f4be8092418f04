package com.galvivo.module

/**
 * A module that signs in with a Google account (the Credential Manager one or the older one).
 */
interface GoogleSignInModule : HiveModule {
    val googleAppId: String
    val googleServerClientId: String
    fun getCurrentAccount(): GoogleAccount?
    fun setRequestEmail(requestEmail: Boolean)
    fun setRequestServerAuthCode(requestServerAuthCode: Boolean)
    fun signIn(listener: (Boolean, String, GoogleAccount?) -> Unit)
    fun signOut(listener: (Boolean, String) -> Unit)
    fun silentSignIn(listener: (Boolean, String, GoogleAccount?) -> Unit)

    /** The signed-in Google account. */
    interface GoogleAccount {
        fun getOpenId(): String?
        fun getOpenIdToken(): String
        fun getDisplayName(): String?
        fun getPhotoUrl(): String
        fun getEmail(): String?
        fun getServerAuthCode(): Void?
    }
}
