/*
 * Signs a user in with Google through the AndroidX Credential Manager and keeps the resulting
 * ID-token credential in memory for later account lookups. signIn and silentSignIn both go through
 * processSignInRequest. It checks Play Services and the server client ID, returns any cached
 * account, and otherwise builds a request with a fresh nonce and runs it on an IO coroutine under
 * a mutex. processSignInResult unpacks the returned ID-token bundle, rejects a token whose nonce
 * claim differs from the generated one, and caches the credential. getCurrentAccount wraps that
 * cached credential, and signOut clears Credential Manager state and the cache.
 */
package com.galvivo.module.googlecredentialsignin

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.galvivo.HiveActivity
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.GoogleSignInModule
import com.galvivo.module.GoogleSignInModule.GoogleAccount
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleCredentialSignIn
import com.galvivo.ui.Resource
import java.io.BufferedReader
import java.io.InputStreamReader
import java.security.SecureRandom
import java.util.HashMap
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

/**
 * The stored context is used only for the Play Services check without an alert; calls that need an
 * activity use HiveActivity.recentActivity instead.
 */
internal class HiveModuleGoogleCredentialSignIn(val context: Context) : ProviderGoogleCredentialSignIn {

    // google app id
    private val keyGooglePlayAppId: String = "@playAppId"
    /**
     * Read once from the "google" provider config on first access, so later config changes are not
     * seen; a missing key yields an empty string.
     */
    override val googleAppId: String by lazy { getProviderFromHiveConfig().optString(keyGooglePlayAppId, "") }

    // google server client id
    private val keyGoogleServerClientId: String = "@serverClientId"
    override val googleServerClientId: String
        get() {
            Configuration.googleServerClientId.let { if (it.isNotBlank()) return it }
            getProviderFromHiveConfig().optString(keyGoogleServerClientId, "").let { if (it.isNotBlank()) return it }
            (Resource.getString("google_server_client_id") ?: "").let { return it }
        }

    /**
     * Last request built; replaced on each sign-in attempt, set to null when building fails, and
     * cleared by resetGoogleObject.
     */
    private var getCredentialRequest: GetCredentialRequest? = null

    /**
     * Credential from the last successful, nonce-checked sign-in. While non-null,
     * processSignInRequest returns it without contacting Credential Manager. Every failure path
     * and signOut set it back to null.
     */
    private var googleIdTokenCredential: GoogleIdTokenCredential? = null

    // Google credential manager
    private val credentialManager: CredentialManager by lazy { CredentialManager.create(HiveActivity.recentActivity) }

    // ------------------------------------------------------------------------
    //
    // HiveModuleGoogleCredentialSignIn Implementation
    //
    // ------------------------------------------------------------------------
    private var requestOptionsEmail: Boolean = true
    private var requestOptionsServerAuthCode: Boolean = false  // 사용 안함
    /**
     * Assigned by getCredentialRequest before any option is built. createGoogleAccount only
     * reaches it with a non-null credential, which exists only after a request set the nonce.
     */
    private lateinit var generatedNonce: String
    /**
     * Holds each request from nonce generation through the nonce check. Overlapping sign-in
     * coroutines therefore cannot overwrite generatedNonce before an earlier response has been
     * compared with it.
     */
    private val signInMutex = Mutex()

    /**
     * Builds a fresh GoogleAccount wrapper on each call; null when no credential is cached.
     */
    override fun getCurrentAccount(): GoogleSignInModule.GoogleAccount? {
        return createGoogleAccount(googleIdTokenCredential)
    }

    /**
     * The module entry is always present. The Play Services auth library version is added only
     * when its META-INF resource is on the classpath.
     */
    override fun getVersionInfo(): Map<String, String> {
        val result = HashMap<String, String>().also {
            it[ModuleCheckName.hive_Authv4_Google_Credential_Signin] = "26.6.0"
        }

        try {
            val loader = Thread.currentThread().getContextClassLoader()
            // With no class loader or no such resource, the map is returned holding only the
            // module entry.
            val stream = loader?.getResourceAsStream("META-INF/androidx.credentials_credentials-play-services-auth.version") ?: return result
            BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { reader ->
                val version = reader.readLine()
                // Only the first line of the resource is taken as the version.
                result.put(ModuleCheckName.credential_Play_Services_Auth, version)
            }
        } catch (t: Throwable) {
            // the library version entry is optional
        }
        return result
    }

    override fun setRequestEmail(requestEmail: Boolean) {
        LoggerImpl.d("[GoogleCredentialSignIn] setRequestEmail(): $requestEmail")
        requestOptionsEmail = requestEmail
    }

    override fun setRequestServerAuthCode(requestServerAuthCode: Boolean) {
        LoggerImpl.d("[GoogleCredentialSignIn] setRequestServerAuthCode(): $requestServerAuthCode")
        requestOptionsServerAuthCode = requestServerAuthCode
    }

    /**
     * Interactive path: useSilentSignIn false makes getCredentialRequest build a
     * GetSignInWithGoogleOption.
     */
    override fun signIn(listener: (Boolean, String, GoogleAccount?) -> Unit) {
        LoggerImpl.d("[GoogleCredentialSignIn] signIn()")
        processSignInRequest(false, listener)
    }

    override fun signOut(listener: (Boolean, String) -> Unit) {
        LoggerImpl.i("[GoogleCredentialSignIn] signOut()")
        // Runs the setup check without an alert, so it checks against the stored context, and
        // reports failure synchronously on the caller's thread.
        checkInvalidSetup().takeIf { it.first }?.let {
            LoggerImpl.w("[GoogleCredentialSignIn] signOut check setup : ${it.second}")
            listener(false, it.second ?: "")
            return
        }

        // clearCredentialState suspends, so it runs in a Main-dispatcher coroutine. Cached objects
        // are reset only after clearing succeeds; on an exception they stay in place and the
        // listener gets false.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                credentialManager.clearCredentialState(ClearCredentialStateRequest())
                resetGoogleObject()
                LoggerImpl.d("[GoogleCredentialSignIn] signOut - successful")
                listener(true, "SignOut Success")
            } catch (e: Exception) {
                LoggerImpl.d("[GoogleCredentialSignIn] signOut exception ($e)")
                listener(false, "SignOut Failed (exception occurred)")
            }
        }
    }

    /**
     * Silent path: useSilentSignIn true makes getCredentialRequest build a GetGoogleIdOption.
     */
    override fun silentSignIn(listener: (Boolean, String, GoogleAccount?) -> Unit) {
        LoggerImpl.d("[GoogleCredentialSignIn] silentSignIn()")
        processSignInRequest(true, listener)
    }

    // ------------------------------------------------------------------------
    // Internal
    // ------------------------------------------------------------------------
    private fun checkInvalidSetup(alertFlag: Boolean = false): Pair<Boolean, String?> {
        // Returns (true, message) for the first failing check in the order shown, or (false, null)
        // when both pass. With alertFlag set, the flag is passed on and the recent activity
        // replaces the stored context.
        return when {
            // [check] google play service
            Android.isGooglePlayServicesAvailable(if (alertFlag) HiveActivity.recentActivity else context, alertFlag).not() -> {
                Pair(true, "Google Play Services not available.")
            }
            // [check] google server client id
            googleServerClientId.isBlank() -> {
                Pair(true, "Provisional key does not exist.")
            }

            else -> {
                Pair(false, null)
            }
        }
    }

    /**
     * Returns null for a null credential. If the token does not split into three segments,
     * decodeToken is null and both openId and email become null.
     */
    private fun createGoogleAccount(account: GoogleIdTokenCredential?): GoogleAccount? {
        if (account != null) {
            val decodeToken = decodeIdToken(account.idToken)
            // the nonce sent with the request is enforced at sign-in; here it is only checked and logged
            if (generatedNonce == decodeToken?.optString("nonce")) {
                LoggerImpl.d("[GoogleCredentialSignIn] createGoogleAccount, nonce match verification success")
            }
            return object : GoogleAccount {
                private val openId = decodeToken?.optString("sub")// JWT Claim
                private val openIdToken = account.idToken
                private val displayName = account.displayName
                /**
                 * Uri?.toString() gives the text "null" when the credential has no picture URI, so
                 * this value is never a Kotlin null.
                 */
                private val photoUrl = account.profilePictureUri.toString()
                private val email = decodeToken?.optString("email")
                /**
                 * Always null, matching the Void? return of getServerAuthCode.
                 */
                private val serverAuthCode = null

                override fun getOpenId(): String? {
                    return openId
                }

                override fun getOpenIdToken(): String {
                    return openIdToken
                }

                override fun getDisplayName(): String? {
                    return displayName
                }

                override fun getPhotoUrl(): String {
                    return photoUrl
                }

                override fun getEmail(): String? {
                    return email
                }

                override fun getServerAuthCode(): Void? {
                    return serverAuthCode
                }

                /**
                 * The output includes the raw ID token in full.
                 */
                override fun toString(): String {
                    var sb = ""
                    sb += "[GoogleAccount] : \n"
                    sb += "    openId: $openId\n"
                    sb += "    openIdToken : $openIdToken\n"
                    sb += "    displayName : $displayName\n"
                    sb += "    photoUrl : $photoUrl\n"
                    sb += "    email : $email\n"
                    sb += "    serverAuthCode : $serverAuthCode\n"
                    return sb
                }
            }
        }
        return null
    }

    /**
     * Splits a JWT into header, payload and signature and decodes only the middle segment. For
     * "h.p.s", it decodes "p" as URL-safe Base64 and parses it as JSON. Any other segment count
     * returns null, and a payload that is not JSON makes JSONObject throw.
     */
    private fun decodeIdToken(idToken: String): JSONObject? {
        val parts = idToken.split(".")
        if (parts.size == 3) {
            val payloadSegment = parts[1]
            val decodedBytes = Base64.decode(payloadSegment, Base64.URL_SAFE or Base64.NO_WRAP)
            val decodedPayload = String(decodedBytes)
            return JSONObject(decodedPayload)

        }
        return null
    }

    /**
     * 15 random bytes encode to exactly 20 URL-safe Base64 characters with no padding, since 15 is
     * a multiple of 3. take(20) therefore keeps the whole string.
     */
    private fun generateRandomBase64String(): String {
        val bytes = ByteArray(15).also { SecureRandom().nextBytes(it) }
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP).let { it.take(20) }
    }

    /**
     * A new nonce is generated on every call, even when building the option then throws. Any
     * Throwable is logged and turned into a null request, which the caller reports as a failure.
     */
    private fun getCredentialRequest(useSilentSignIn: Boolean): GetCredentialRequest? {
        getCredentialRequest = try {
            generatedNonce = generateRandomBase64String()
            val option = if (useSilentSignIn) getGoogleIdOption() else getSignInWithGoogleOption()
            GetCredentialRequest.Builder()
                .addCredentialOption(option)
                .build()
        } catch (t: Throwable) {
            LoggerImpl.w("[GoogleCredentialSignIn] Create GetCredentialRequest Exception : $t")
            null
        }
        return getCredentialRequest
    }

    /**
     * An empty ID throws, and getCredentialRequest catches it. A blank but non-empty ID would pass
     * here, but checkInvalidSetup already rejects blank IDs before a request is built.
     */
    private fun getGoogleIdOption(): GetGoogleIdOption {
        googleServerClientId.takeIf { it.isNotEmpty() }?.let {
            return GetGoogleIdOption.Builder().setServerClientId(it).setNonce(generatedNonce).build()
        }
        throw IllegalArgumentException("serverClientId should not be empty")
    }

    /**
     * Called on every googleServerClientId read, as well as once for the lazy googleAppId.
     */
    private fun getProviderFromHiveConfig(): JSONObject = ConfigurationImpl.getProviderFromHiveConfig("google")

    private fun getSignInWithGoogleOption(): GetSignInWithGoogleOption {
        val model = GetSignInWithGoogleOption.Builder(googleServerClientId).setNonce(generatedNonce).build()
        return model
    }

    /**
     * Order matters: the setup check (with alert) and the cached-account check both report
     * synchronously and skip the coroutine. Only a real credential request runs asynchronously.
     */
    private fun processSignInRequest(useSilentSignIn: Boolean, listener: (Boolean, String, GoogleAccount?) -> Unit) {
        // [check] invalid Setup
        checkInvalidSetup(true).takeIf { it.first }?.let {
            LoggerImpl.w("[GoogleCredentialSignIn] processSignInRequest check setup : ${it.second}")
            listener(false, it.second ?: "", null)
            return
        }

        // [check] if signIn data exist in class
        getCurrentAccount()?.let {
            LoggerImpl.i("[GoogleCredentialSignIn] processSignInRequest, Google SignIn connection(googleIdTokenCredential) already exist, return current account")
            listener(true, "googleIdTokenCredential already exist, return current account", it)
            return
        }

        // The listener for this path is invoked on an IO thread while signInMutex is still held.
        CoroutineScope(Dispatchers.IO).launch { signInMutex.withLock {
            try {
                // [check] if request is null
                getCredentialRequest(useSilentSignIn)?.let {
                    // [signIn flow]
                    val result = credentialManager.getCredential(context = HiveActivity.recentActivity, request = it)
                    processSignInResult(result, listener)
                } ?: run {
                    LoggerImpl.w("[GoogleCredentialSignIn] processSignInRequest - failed : GetCredentialRequest is null")
                    googleIdTokenCredential = null
                    listener(false, "GetCredentialRequest is null", null)
                }
            } catch (e: GetCredentialException) {
                "GetCredentialException(${e.errorMessage})".let {
                    LoggerImpl.w("[GoogleCredentialSignIn] processSignInRequest - failed : $it")
                    googleIdTokenCredential = null
                    listener(false, it, null)
                }
            } catch (e: Exception) {
                "Exception($e)".let {
                    LoggerImpl.w("[GoogleCredentialSignIn] processSignInRequest - failed : $it")
                    googleIdTokenCredential = null
                    listener(false, it, null)
                }
            }
        } }
    }

    /**
     * The declared exception comes from bundle parsing below and propagates to the generic
     * Exception catch in processSignInRequest.
     */
    @Throws(GoogleIdTokenParsingException::class)
    private fun processSignInResult(result: GetCredentialResponse?, listener: (Boolean, String, GoogleAccount?) -> Unit) {
        result?.let {
            when (val credential = it.credential) {
                // google id
                is CustomCredential -> {
                    // Only a custom credential whose type equals the Google ID-token type string
                    // is accepted; other custom types fall through to the failure branch.
                    when (credential.type) {
                        "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL" -> {
                            LoggerImpl.d("[GoogleCredentialSignIn] processSignInResult - successful")
                            val bundle = credential.data
                            // The ID and ID token are required: a missing one throws on !!, and
                            // that exception is rewrapped as GoogleIdTokenParsingException. The
                            // name, picture and phone fields may be null.
                            val newGoogleIdTokenCredential = try {
                                val id = bundle.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID")
                                val idToken = bundle.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN")
                                val displayName = bundle.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME")
                                val familyName = bundle.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FAMILY_NAME")
                                val givenName = bundle.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_GIVEN_NAME")
                                val profilePictureUri: Uri? =
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                        // On Android 13 and above the picture URI is read with the
                                        // typed getParcelable rather than the deprecated untyped
                                        // call below.
                                        bundle.getParcelable("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI", Uri::class.java)
                                    else @Suppress("DEPRECATION") bundle.getParcelable("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI")
                                val phoneNumber = bundle.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PHONE_NUMBER")
                                GoogleIdTokenCredential(id!!, idToken!!, displayName, familyName, givenName, profilePictureUri, phoneNumber)
                            } catch (e: Exception) {
                                throw GoogleIdTokenParsingException(e)
                            }
                            // The optString result is compared with this request's nonce. A token
                            // without a nonce claim gives "", and a malformed token gives null;
                            // neither equals the 20-character nonce, so both fail here.
                            if (decodeIdToken(newGoogleIdTokenCredential.idToken)?.optString("nonce") != generatedNonce) {
                                LoggerImpl.w("[GoogleCredentialSignIn] processSignInResult - failed : ID token nonce does not match the request")
                                googleIdTokenCredential = null
                                listener(false, "ID token nonce does not match the request", null)
                                return
                            }
                            // Cached only after the nonce matched, so getCurrentAccount never
                            // returns a credential that failed this check.
                            googleIdTokenCredential = newGoogleIdTokenCredential
                            listener(true, "SignIn Success", createGoogleAccount(newGoogleIdTokenCredential))
                        }

                        else -> {
                            LoggerImpl.w("[GoogleCredentialSignIn] processSignInResult - failed : GetCredentialResponse.result.credential.type is not TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")
                            googleIdTokenCredential = null
                            listener(false, "GetCredentialResponse.result.credential.type is not TYPE_GOOGLE_ID_TOKEN_CREDENTIAL", null)
                        }
                    }
                }
                else -> {
                    // Reached for any non-custom credential, such as a password or passkey
                    // response.
                    LoggerImpl.w("[GoogleCredentialSignIn] processSignInResult - failed : GetCredentialResponse.result.credential not in case")
                    googleIdTokenCredential = null
                    listener(false, "GetCredentialResponse.result.credential not in case", null)
                }
            }
        } ?: run {
            // Taken only when a null response is passed; the listener gets false and the cache is
            // cleared.
            LoggerImpl.w("[GoogleCredentialSignIn] processSignInResult - failed : GetCredentialResponse.result is null")
            googleIdTokenCredential = null
            listener(false, "GetCredentialResponse.result is null", null)
            return
        }
    }

    /**
     * generatedNonce is left as it is; the next request replaces it anyway.
     */
    private fun resetGoogleObject() {
        getCredentialRequest = null
        googleIdTokenCredential = null
    }
}
