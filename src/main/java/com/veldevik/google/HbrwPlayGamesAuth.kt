package com.veldevik.google

import android.app.Activity

import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.PlayGamesSdk
import com.veldevik.util.HbrwLog

import org.json.JSONObject

/**
 * Manages Google Play Games Services v2 authentication.
 *
 * Handles SignIn lifecycle:
 * 1. Initialize PGS v2 SDK
 * 2. Check for an existing authentication
 * 3. Fall back to signIn() if not yet authenticated
 */
class HbrwPlayGamesAuth(@Volatile private var activity: Activity) {

    companion object {
        private const val TAG = "HbrwPlayGamesAuth"

        @Volatile
        private var instance: HbrwPlayGamesAuth? = null

        fun getInstance(activity: Activity): HbrwPlayGamesAuth {
            // The first call fixes the instance; each later call replaces the Activity it holds,
            // and SDK calls use the most recently passed Activity.
            return (instance ?: synchronized(this) {
                instance ?: HbrwPlayGamesAuth(activity).also { instance = it }
            }).also { it.activity = activity }
        }

        /**
         * Returns null until the Activity overload has run at least once.
         */
        fun getInstance(): HbrwPlayGamesAuth? = instance
    }

    private var isAuthenticated = false

    /** Current player's Google Play Games ID */
    var playerId: String = ""
        private set

    /** Current player's display name */
    var displayName: String = ""
        private set

    /** Whether the user is currently authenticated */
    val isUserAuthenticated: Boolean
        get() = isAuthenticated

    /**
     * Initialize PGS v2 SDK and attempt automatic sign-in.
     * If the user is not authenticated yet, falls back to signIn().
     *
     * @param callback Optional callback with result status and message.
     */
    fun initializeAndAutoSignIn(callback: ((String, String) -> Unit)? = null) {
        try {
            PlayGamesSdk.initialize(activity)
            HbrwLog.d(TAG, "PlayGamesSdk initialized successfully.")

            val gamesSignInClient = PlayGames.getGamesSignInClient(activity)

            // Checks for an existing session first, so an already signed-in player reports source
            // "auto" without a signIn() call. Every callback gets a status ("SUCCESS" or "FAIL")
            // plus either error text or a JSON string.
            gamesSignInClient.isAuthenticated.addOnCompleteListener { authTask ->
                if (authTask.isSuccessful && authTask.result.isAuthenticated) {
                    onSignInSuccess("auto", callback)
                } else {
                    HbrwLog.d(TAG, "Not authenticated yet. Attempting silent signIn...")
                    // Runs only after the check failed or reported not authenticated.
                    gamesSignInClient.signIn().addOnCompleteListener { signInTask ->
                        if (signInTask.isSuccessful && signInTask.result.isAuthenticated) {
                            onSignInSuccess("signIn", callback)
                        } else {
                            val exception = signInTask.exception
                            HbrwLog.d(TAG, "PGS v2 sign-in not authenticated: ${exception?.message}")
                            isAuthenticated = false
                            callback?.invoke("FAIL", exception?.message ?: "Not authenticated")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Covers only exceptions thrown synchronously by initialize or client setup. Failures
            // delivered to the listeners are reported there and never reach this catch.
            HbrwLog.e(TAG, "Failed to initialize PGS v2 SDK", e)
            callback?.invoke("FAIL", e.message ?: "Exception")
        }
    }

    /**
     * Manually trigger sign-in.
     *
     * @param callback Optional callback with result status and message.
     */
    fun requestSignIn(callback: ((String, String) -> Unit)? = null) {
        try {
            PlayGames.getGamesSignInClient(activity).signIn()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful && task.result.isAuthenticated) {
                        onSignInSuccess("manual", callback)
                    } else {
                        val error = task.exception?.message ?: "Sign-in failed"
                        HbrwLog.w(TAG, "Manual PGS v2 sign-in failed: $error")
                        isAuthenticated = false
                        callback?.invoke("FAIL", error)
                    }
                }
        } catch (e: Exception) {
            HbrwLog.e(TAG, "Exception during manual sign-in", e)
            callback?.invoke("FAIL", e.message ?: "Exception")
        }
    }

    /**
     * Called when sign-in succeeds. Retrieves player profile information.
     */
    private fun onSignInSuccess(source: String, callback: ((String, String) -> Unit)?) {
        // Set before the profile is fetched, so a failed profile lookup still counts as signed in
        // and still reports SUCCESS.
        isAuthenticated = true
        HbrwLog.d(TAG, "PGS v2 authentication successful (source: $source)")

        try {
            val playersClient = PlayGames.getPlayersClient(activity)
            playersClient.currentPlayer.addOnCompleteListener { profileTask ->
                if (profileTask.isSuccessful && profileTask.result != null) {
                    val player = profileTask.result
                    playerId = player.playerId ?: ""
                    displayName = player.displayName ?: ""
                    HbrwLog.d(TAG, "Player authenticated: ID=$playerId, Name=$displayName")
                }
                // Built even when the profile task failed. The fields then keep earlier values,
                // which are "" on a first sign-in, e.g.
                // {"playerId":"","displayName":"","source":"auto"}.
                val json = JSONObject().apply {
                    put("playerId", playerId)
                    put("displayName", displayName)
                    put("source", source)
                }
                callback?.invoke("SUCCESS", json.toString())
            }
        } catch (e: Exception) {
            // A synchronous failure here still reports SUCCESS with whatever profile values are
            // already stored.
            HbrwLog.w(TAG, "Failed to retrieve player profile", e)
            val json = JSONObject().apply {
                put("playerId", playerId)
                put("displayName", displayName)
                put("source", source)
            }
            callback?.invoke("SUCCESS", json.toString())
        }
    }
}
