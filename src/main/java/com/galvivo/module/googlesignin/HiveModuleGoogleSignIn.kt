/*
 * Wraps Google Play Services sign-in behind the GoogleSignIn interface. It offers interactive
 * sign-in through a short-lived UI activity, silent sign-in and sign-out. Each entry point first
 * checks setup: Play Services must be available and the server client id must be non-blank. It
 * then gets a cached GoogleSignInClient built from the current request flags and reports through a
 * callback. The last signed-in account lives in googleSignInAccount, which success sets and most
 * failures clear, and currentAccount exposes it. The request flags only shape the client built on
 * the first successful creation, because that client is then reused.
 */
package com.galvivo.module.googlesignin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galvivo.core.Configuration
import com.galvivo.core.startActivityForResultCatching
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.galvivo.HiveActivity
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.GoogleSignIn
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import java.security.SecureRandom

/**
 * Depends on context for building the client and for the non-UI Play Services check.
 */
class HiveModuleGoogleSignIn(val context: Context) : GoogleSignIn {

    /**
     * Keys read from the "google" provider entry of the hive configuration.
     */
    private val keyGooglePlayAppId = "@playAppId"
    private val keyGoogleServerClientId = "@serverClientId"

    /**
     * Raw account from the latest successful signIn or silentSignIn, wrapped on demand by
     * currentAccount.
     */
    private var googleSignInAccount: GoogleSignInAccount? = null
    /**
     * Cached once created. Later changes to the request flags do not rebuild it.
     */
    private var googleSignInClient: GoogleSignInClient? = null

    /**
     * Read once on first access and empty when the provider entry lacks the key.
     */
    override val googleAppId: String by lazy {
        providerJsonFromConfiguration().optString(keyGooglePlayAppId, "")
    }
    /**
     * Defaults: email requested, server auth code not requested; getGoogleSignInOptions reads
     * both.
     */
    private var requestOptionsEmail = true
    private var requestOptionsServerAuthCode = false

    private fun providerJsonFromConfiguration() = ConfigurationImpl.getProviderFromHiveConfig("google")

    /**
     * Returns (invalid, reason); the Play Services check runs before the client id check, so its
     * message wins when both fail.
     */
    private fun checkInvalidSetup(isUi: Boolean = false): Pair<Boolean, String?> {
        return when {
            // With isUi the most recent activity is passed instead of the stored context, together
            // with the flag itself.
            !Android.isGooglePlayServicesAvailable(if (isUi) HiveActivity.recentActivity else context, isUi) -> {
                true to "Google Play Services not available."
            }
            getGoogleServerClientId().isBlank() -> true to "Provisional key does not exist."
            else -> false to null
        }
    }

    /**
     * An id token is always requested with the server client id, so a blank id would break the
     * options; callers reach here only after checkInvalidSetup.
     */
    private fun getGoogleSignInOptions(): GoogleSignInOptions {
        return with(GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)) {
            requestId()
            requestProfile()
            if (requestOptionsEmail) requestEmail()
            requestIdToken(getGoogleServerClientId())
            if (requestOptionsServerAuthCode) requestServerAuthCode(getGoogleServerClientId())
            build()
        }
    }

    /**
     * On failure the result is null and null is stored, so the next call tries to create the
     * client again.
     */
    private fun getGoogleSignInClient(): GoogleSignInClient? {
        return runCatching {
            googleSignInClient
                ?: com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(context, getGoogleSignInOptions())
        }.onFailure {
            LoggerImpl.w("[GoogleSignIn] Create GoogleSignInClient Exception : $it")
        }.getOrNull().also {
            googleSignInClient = it
        }
    }

    /**
     * The bound yields values from 0 to 65499.
     */
    private fun generatorRequestCode(): Int = SecureRandom().nextInt(65500).let { if (it < 0) -it else it }

    /**
     * A null account maps to null; photoUrl is turned into a String, and the other fields are
     * copied as returned by the account.
     */
    private fun createGoogleAccount(account: GoogleSignInAccount?): GoogleSignIn.GoogleAccount? = account?.let {
        object : GoogleSignIn.GoogleAccount {
            override val openId = it.id
            override val openIdToken = it.idToken
            override val displayName = it.displayName
            override val photoUrl = it.photoUrl?.toString()
            override val email = it.email
            override val serverAuthCode = it.serverAuthCode

            override fun toString(): String = "[GoogleAccount] : \n" +
                    "    openId: $openId\n" +
                    "    openIdToken: $openIdToken\n" +
                    "    displayName: $displayName\n" +
                    "    photoUrl: $photoUrl\n" +
                    "    email: $email\n" +
                    "    serverAuthCode: $serverAuthCode\n"
        }
    }

    /**
     * Builds a new wrapper on every read from the stored raw account.
     */
    override val currentAccount get() = createGoogleAccount(googleSignInAccount)

    override fun setRequestEmail(requestEmail: Boolean) {
        LoggerImpl.d("[GoogleSignIn] setRequestEmail(): $requestEmail")
        requestOptionsEmail = requestEmail
    }

    override fun setRequestServerAuthCode(requestServerAuthCode: Boolean) {
        LoggerImpl.d("[GoogleSignIn] setRequestServerAuthCode(): $requestServerAuthCode")
        requestOptionsServerAuthCode = requestServerAuthCode
    }

    // Core configuration first, then the provider entry of the hive config, then the string resource.
    override fun getGoogleServerClientId() = Configuration.googleServerClientId.takeIf {
        // Blank values, whitespace included, count as missing at each step. When all three sources
        // are absent the result is empty, which checkInvalidSetup reports as invalid setup.
        it.isNotBlank()
    } ?: providerJsonFromConfiguration()
        .optString(keyGoogleServerClientId, "")
        .takeUnless { it.isBlank() }
        ?: Resource.getString("google_server_client_id").orEmpty()

    /**
     * Launches a host activity whose onCreate starts the Google sign-in intent. onActivityResult
     * completes the flow, and onDestroy reports an exit without a result.
     */
    override fun signIn(listener: (Boolean, String?, GoogleSignIn.GoogleAccount?) -> Unit) {
        LoggerImpl.d("[GoogleSignIn] signIn()")
        // isUi is true here, unlike silentSignIn and signOut, so the check gets an activity.
        checkInvalidSetup(true).let {
            if (it.first) {
                LoggerImpl.w(
                    "[GoogleSignIn] signIn check setup : ${it.second}"
                )
                return listener.invoke(false, it.second, null)
            }
        }
        HiveUiActivity.launch(
            context,
            object : OnActivityLifecycle() {
                // Fixed for this sign-in attempt; results with any other request code are passed
                // on to the base lifecycle.
                val generatedRequestCode = generatorRequestCode()

                override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                    if (requestCode == generatedRequestCode) {
                        com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(
                            data
                        ).addOnCompleteListener { task ->
                            val logStatus = logTaskStatusCode(task)
                            // Success needs both a successful task and a non-null account.
                            if (task.isSuccessful && task.result != null) {
                                LoggerImpl.d("[GoogleSignIn] signIn - successful : $logStatus")
                                task.result.let {
                                    // The listener runs before googleSignInAccount is updated, so
                                    // currentAccount read inside the listener still shows the
                                    // earlier account.
                                    listener.invoke(true, logStatus, createGoogleAccount(it))
                                    googleSignInAccount = it
                                }
                            } else {
                                LoggerImpl.d("[GoogleSignIn] signIn - failed : $logStatus")
                                googleSignInAccount = null
                                listener.invoke(false, logStatus, null)
                            }
                            // The host activity is finished after either outcome.
                            activity.finish()
                        }
                    } else super.onActivityResult(activity, requestCode, resultCode, data)
                }

                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)
                    // If the client cannot be created or has no intent, the elvis branch reports
                    // failure and finishes the activity.
                    getGoogleSignInClient()?.signInIntent?.apply {
                        activity.startActivityForResultCatching(this, generatedRequestCode)
                    } ?: LoggerImpl.w(
                        "[GoogleSignIn] signIn - failed : GoogleSignInClient signInIntent Exception."
                    ).let {
                        googleSignInAccount = null
                        listener.invoke(false, "GoogleSignInClient signInIntent Exception.", null)
                        activity.finish()
                    }
                }

                // Failure is reported only when isCalledFinish() and isRecreated() are both false.
                override fun onDestroy(activity: Activity) {
                    if (!isCalledFinish() && !isRecreated()) LoggerImpl.w(
                        "[GoogleSignIn] signIn - failed : GoogleSignIn Activity Destroyed."
                    ).also {
                        googleSignInAccount = null
                        listener.invoke(false, "GoogleSignIn Activity Destroyed.", null)
                    }
                }
            }
        )
    }

    /**
     * No UI is involved, so the setup check uses the stored context and the result comes from the
     * client's silentSignIn task.
     */
    override fun silentSignIn(listener: (Boolean, String?, GoogleSignIn.GoogleAccount?) -> Unit) {
        LoggerImpl.d("[GoogleSignIn] silentSignIn()")
        checkInvalidSetup().let {
            if (it.first) {
                LoggerImpl.w("[GoogleSignIn] silentSignIn check setup : ${it.second}")
                return listener.invoke(false, it.second, null)
            }
        }

        getGoogleSignInClient()
            ?.silentSignIn()
            ?.addOnCompleteListener { task ->
                val logStatus = logTaskStatusCode(task)
                // Same rule as interactive sign-in: a successful task with a null result counts as
                // failure.
                if (task.isSuccessful && task.result != null) {
                    task.result.let {
                        LoggerImpl.d("[GoogleSignIn] silentSignIn - successful : $logStatus")
                        listener.invoke(true, logStatus, createGoogleAccount(it))
                        googleSignInAccount = it
                    }
                } else LoggerImpl.w("[GoogleSignIn] silentSignIn - failed : $logStatus").let {
                    googleSignInAccount = null
                    listener.invoke(false, logStatus, null)
                }
            }
            ?: LoggerImpl.w("[GoogleSignIn] silentSignIn - failed : GoogleSignInClient Exception.").let {
                googleSignInAccount = null
                listener.invoke(false, "GoogleSignInClient Exception.", null)
            }
    }

    /**
     * On success the stored account is cleared. A failed sign-out task keeps it, but a missing
     * client clears it.
     */
    override fun signOut(listener: (Boolean, String?) -> Unit) {
        LoggerImpl.i("[GoogleSignIn] signOut()")
        checkInvalidSetup().let {
            if (it.first) {
                LoggerImpl.w("[GoogleSignIn] signOut check setup : ${it.second}")
                return listener.invoke(false, it.second)
            }
        }

        getGoogleSignInClient()
            ?.signOut()
            ?.addOnCompleteListener { task ->
                val logStatus = logTaskStatusCode(task)
                if (task.isSuccessful) {
                    LoggerImpl.d("[GoogleSignIn] signOut - successful : $logStatus").also {
                        googleSignInAccount = null
                        listener.invoke(true, logTaskStatusCode(task))
                    }
                } else LoggerImpl.d("[GoogleSignIn] signOut - failed : $logStatus").let {
                    listener.invoke(false, logTaskStatusCode(task))
                }
            }
            ?: LoggerImpl.w("[GoogleSignIn] signOut - failed : GoogleSignInClient Exception.").also {
                googleSignInAccount = null
                listener.invoke(false, "GoogleSignInClient Exception.")
            }
    }

    /**
     * Uses the ApiException's status code when there is one. Otherwise it uses 0 (SUCCESS) for a
     * successful task and -99 for a failed one whose exception is not an ApiException.
     */
    private fun logTaskStatusCode(task: Task<*>) = CommonStatusCodes.getStatusCodeString(
        (task.exception as? ApiException)?.statusCode ?: if (task.isSuccessful) 0 else -99
    )
}
