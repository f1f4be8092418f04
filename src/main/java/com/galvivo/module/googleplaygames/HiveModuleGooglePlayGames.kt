/*
 * Connects the GooglePlayGames interface to the Play Games Services clients and turns each
 * Task-based call into either a ResultAPI callback or a pair of strings. Achievement, leaderboard
 * and screen calls get a fresh client bound to the current activity and attach a completion
 * listener. That listener maps success or failure, with the status-code name from
 * logTaskStatusCode, to ResultAPI codes. Sign-in and authentication checks run in a coroutine on
 * the IO dispatcher. A suspend wrapper first validates setup with checkInvalidSetup and then
 * awaits the sign-in Task; only on success does it ask requestServerSideAccess for an auth code,
 * and both results go to the listener on the main thread. The achievements and leaderboards
 * screens are started for result with a random request code, which a lifecycle listener registered
 * on HiveActivity matches when the result comes back.
 */
package com.galvivo.module.googleplaygames

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.galvivo.core.Configuration
import com.galvivo.core.startActivityForResultCatching
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.tasks.Task
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.GooglePlayGames
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import java.security.SecureRandom
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Holds only a Context, which is used for the package manager and for the non-UI Play Services
 * check. Everything that needs an Activity resolves it at call time through the activity getter
 * instead of storing it.
 */
class HiveModuleGooglePlayGames(private val context: Context) : GooglePlayGames {

    /**
     * Starts false and is written only inside the completion listeners of the isAuthenticated and
     * signIn Tasks, which by default run on the main thread. A failed setup check, or an exception
     * thrown before a Task exists, leaves the previous value in place.
     */
    private var lastAuthenticated: Boolean = false
    /**
     * The activity is resolved on every access, so each client and startActivityForResultCatching
     * call uses the current recent activity.
     */
    private val activity: Activity
        get() = HiveActivity.getRecentActivity()

    /**
     * Key read from the provider's JSON section of the config; it is the second source tried by
     * playGamesServerClientId.
     */
    private val keyGooglePlayGamesServerClientId: String = "@serverClientId"

    /**
     * Google Play Games redirect URI
     */
    override val playGamesRedirectUri: String = "https://auth.platform.example/callback"

    /**
     * Result of the last isAuthenticated or signIn check.
     */
    override fun lastAuthenticated(): Boolean = lastAuthenticated

    /**
     * Adds incremental progress to the specified achievement.
     */
    override fun achievementsIncrement(
        incrementalAchievementId: String,
        value: Int,
        listener: ((ResultAPI) -> Unit)?
    ) {
        // The achievement id and value are logged as given; nothing here checks that value is
        // positive.
        LoggerImpl.d("[GooglePlayGames] achievementsIncrement($incrementalAchievementId, $value)")
        try {
            // A null listener selects the fire-and-forget increment, which returns no Task, so
            // there is no outcome to report. A listener selects incrementImmediate, whose Task
            // outcome is forwarded to it.
            if (listener == null) {
                LoggerImpl.d("[GooglePlayGames] achievementsIncrement - call reveal()")
                getAchievementsClient()
                    .increment(incrementalAchievementId, value)
            } else {
                getAchievementsClient()
                    .incrementImmediate(incrementalAchievementId, value)
                    .addOnCompleteListener { task ->
                        val statusCode = logTaskStatusCode(task)
                        // Both branches carry the status-code name as the message. A successful
                        // Task gives "SUCCESS"; a failure with an ApiException gives that
                        // exception's code name, for example "SIGN_IN_REQUIRED" for code 4.
                        if (task.isSuccessful) {
                            LoggerImpl.d("[GooglePlayGames] achievementsIncrement - successful : $statusCode")
                            listener.invoke(
                                ResultAPI(
                                    ResultAPI.SUCCESS,
                                    ResultAPI.Code.Success,
                                    statusCode
                                )
                            )
                        } else {
                            // On failure the listener gets RESPONSE_FAIL with the
                            // increment-specific code, so callers can tell which operation failed.
                            LoggerImpl.w("[GooglePlayGames] achievementsIncrement - failed : $statusCode")
                            listener.invoke(
                                ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.AuthV4GoogleResponseFailAchievementsIncrement,
                                    statusCode
                                )
                            )
                        }
                    }
            }
        } catch (throwable: Throwable) {
            // Only exceptions thrown while getting the client or starting the call land here; a
            // Task that fails later reports through the completion listener instead. With a null
            // listener the exception is only logged.
            LoggerImpl.w("[GooglePlayGames] achievementsIncrement - exception : ${throwable.message}")
            listener?.invoke(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4GoogleResponseFailAchievementsIncrement,
                    throwable.message
                )
            )
        }
    }

    /**
     * Reveals the specified achievement.
     */
    override fun achievementsReveal(
        achievementId: String,
        listener: ((ResultAPI) -> Unit)?
    ) {
        LoggerImpl.d("[GooglePlayGames] achievementsReveal($achievementId)")
        try {
            // Same split as achievementsIncrement: reveal without a listener and revealImmediate
            // with one, so only the listener form can report the outcome.
            if (listener == null) {
                LoggerImpl.d("[GooglePlayGames] achievementsReveal - call reveal()")
                getAchievementsClient()
                    .reveal(achievementId)
            } else {
                getAchievementsClient()
                    .revealImmediate(achievementId)
                    .addOnCompleteListener { task ->
                        val statusCode = logTaskStatusCode(task)
                        // The status name is passed as the message in both branches, just as in
                        // achievementsIncrement.
                        if (task.isSuccessful) {
                            LoggerImpl.d("[GooglePlayGames] achievementsReveal - successful : $statusCode")
                            listener.invoke(
                                ResultAPI(
                                    ResultAPI.SUCCESS,
                                    ResultAPI.Code.Success,
                                    statusCode
                                )
                            )
                        } else {
                            LoggerImpl.w("[GooglePlayGames] achievementsReveal - failed : $statusCode")
                            listener.invoke(
                                ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.AuthV4GoogleResponseFailAchievementsReveal,
                                    statusCode
                                )
                            )
                        }
                    }
            }
        } catch (throwable: Throwable) {
            // Reports a thrown exception with its message under the reveal failure code; if there
            // is no listener, the exception is only logged.
            LoggerImpl.w("[GooglePlayGames] achievementsReveal - exception : ${throwable.message}")
            listener?.invoke(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4GoogleResponseFailAchievementsReveal,
                    throwable.message
                )
            )
        }
    }

    /**
     * Unlocks the specified achievement.
     */
    override fun achievementsUnlock(
        achievementId: String,
        listener: ((ResultAPI) -> Unit)?
    ) {
        LoggerImpl.d("[GooglePlayGames] achievementsUnlock($achievementId)")
        try {
            // unlock is used without a listener and unlockImmediate with one; only the second
            // returns a Task whose result can be observed.
            if (listener == null) {
                LoggerImpl.d("[GooglePlayGames] achievementsUnlock - call reveal()")
                getAchievementsClient()
                    .unlock(achievementId)
            } else {
                getAchievementsClient()
                    .unlockImmediate(achievementId)
                    .addOnCompleteListener { task ->
                        val statusCode = logTaskStatusCode(task)
                        // On success the listener receives SUCCESS with "SUCCESS" as the message;
                        // on failure it receives the unlock-specific failure code.
                        if (task.isSuccessful) {
                            LoggerImpl.d("[GooglePlayGames] achievementsUnlock - successful : $statusCode")
                            listener.invoke(
                                ResultAPI(
                                    ResultAPI.SUCCESS,
                                    ResultAPI.Code.Success,
                                    statusCode
                                )
                            )
                        } else {
                            LoggerImpl.w("[GooglePlayGames] achievementsUnlock - failed : $statusCode")
                            listener.invoke(
                                ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.AuthV4GoogleResponseFailAchievementsUnlock,
                                    statusCode
                                )
                            )
                        }
                    }
            }
        } catch (throwable: Throwable) {
            // Exceptions from resolving the activity or the client are reported under the unlock
            // failure code, with the exception text as the message.
            LoggerImpl.w("[GooglePlayGames] achievementsUnlock - exception : ${throwable.message}")
            listener?.invoke(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4GoogleResponseFailAchievementsUnlock,
                    throwable.message
                )
            )
        }
    }

    /**
     * Recomputed on every read and tries three sources in order: Configuration's value, then the
     * provider JSON entry, then the string resource. A blank result from any source moves on to
     * the next one. If all three are blank, the empty string is returned, and checkInvalidSetup
     * treats that as a setup error.
     */
    override val playGamesServerClientId: String
        get() {
            // Member calls bind tighter than the elvis operator, so orEmpty applies only to the
            // resource lookup. The takeIf checks make a whitespace-only value count as absent. For
            // example, an empty Configuration value plus a JSON section without the key (optString
            // gives "") falls through to the resource.
            return Configuration.googlePlayGamesServerClientId
                .takeIf { it.isNotBlank() } ?: getProviderFromHiveConfig()
                .optString(keyGooglePlayGamesServerClientId, "")
                .takeIf { it.isNotBlank() } ?: Resource.getString("google_play_games_server_client_id")
            .orEmpty()
        }

    /**
     * The listener receives (authCode, status) on the main thread. A failed check gives (null,
     * reason), where reason is a setup message, a status-code name or an exception message. A
     * passed check gives whatever requestServerSideAccess returns, and its auth code may itself be
     * null.
     */
    override fun isAuthenticated(listener: (String?, String?) -> Unit) {
        // Each call launches in a new, unstored scope on the IO dispatcher, so callers have no
        // handle to cancel it. The suspend helpers wait on Task listeners rather than blocking the
        // IO thread.
        CoroutineScope(Dispatchers.IO).launch {
            val isAuthenticated = this@HiveModuleGooglePlayGames.isAuthenticated()
            // requestServerSideAccess is reached only after a positive check; otherwise the
            // failure reason is delivered and the coroutine returns.
            if (!isAuthenticated.first) {
                withContext(Dispatchers.Main) {
                    listener.invoke(null, isAuthenticated.second)
                }
                return@launch
            }

            val requestServerSideAccess = requestServerSideAccess()
            withContext(Dispatchers.Main) {
                // The status passed here is the one from the server-access request, not the one
                // from the authentication check.
                listener.invoke(requestServerSideAccess.first, requestServerSideAccess.second)
            }
        }
    }

    /**
     * Reads the system feature through the application context, so any Context passed to the
     * constructor works. The result is printed to standard output and is not sent through
     * LoggerImpl.
     */
    override fun isGpgPcEnvironment(): Boolean {
        val isPcEnvironment: Boolean =
    context.applicationContext.packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")

        println("[GooglePlayGames] - isPcEnvironment : $isPcEnvironment")
        return isPcEnvironment
    }

    override fun leaderboardsSubmitScore(
        leaderboardId: String,
        score: Long,
        listener: ((ResultAPI) -> Unit)?
    ) {
        LoggerImpl.d("[GooglePlayGames] leaderboardsSubmitScore($leaderboardId, $score)")
        try {
            // submitScore without a listener returns nothing to observe. submitScoreImmediate is
            // used when a listener is given, so its Task outcome can be reported.
            if (listener == null) {
                LoggerImpl.d("[GooglePlayGames] leaderboardsSubmitScore - call reveal()")
                getLeaderboardsClient()
                    .submitScore(leaderboardId, score)
            } else {
                getLeaderboardsClient()
                    .submitScoreImmediate(leaderboardId, score)
                    .addOnCompleteListener { task ->
                        val statusCode = logTaskStatusCode(task)
                        // A successful submission reports SUCCESS with the status name; any other
                        // completion reports the submit-score failure code.
                        if (task.isSuccessful) {
                            LoggerImpl.d("[GooglePlayGames] leaderboardsSubmitScore - successful : $statusCode")
                            listener.invoke(
                                ResultAPI(
                                    ResultAPI.SUCCESS,
                                    ResultAPI.Code.Success,
                                    statusCode
                                )
                            )
                        } else {
                            LoggerImpl.w("[GooglePlayGames] leaderboardsSubmitScore - failed : $statusCode")
                            listener.invoke(
                                ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.AuthV4GoogleResponseFailLeaderboardsSubmitScore,
                                    statusCode
                                )
                            )
                        }
                    }
            }
        } catch (throwable: Throwable) {
            // Exceptions raised before a Task exists are reported here under the submit-score
            // failure code, or only logged if there is no listener.
            LoggerImpl.w("[GooglePlayGames] leaderboardsSubmitScore - exception : ${throwable.message}")
            listener?.invoke(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4GoogleResponseFailLeaderboardsSubmitScore,
                    throwable.message
                )
            )
        }
    }

    /**
     * Asks the achievements client for the screen's Intent and starts it for result. The listener
     * fires when that screen returns, not when it opens, and it never fires if the Intent request
     * fails silently.
     */
    override fun showAchievements(listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] showAchievements()")
        try {
            getAchievementsClient()
                .achievementsIntent
                .addOnCompleteListener { task ->
                    val statusCode = logTaskStatusCode(task)
                    // A successful Task with a null Intent is treated as a failure, which also
                    // guarantees the !! below holds.
                    if (task.isSuccessful && task.result != null) {
                        LoggerImpl.d("[GooglePlayGames] showAchievements - successful : $statusCode")
                        val intent = task.result!!
                        // A code is drawn per call so that this screen's lifecycle listener can
                        // pick out its own result among other results routed through HiveActivity.
                        val generatedRequestCode = generatorRequestCode()
                        // Registered before the screen is started, so the listener is in place by
                        // the time its result is delivered.
                        HiveActivity.registerHiveActivityLifecycleListeners(object :
                            OnActivityLifecycle() {
                            override fun onActivityResult(
                                activity: Activity,
                                requestCode: Int,
                                resultCode: Int,
                                data: Intent?
                            ) {
                                LoggerImpl.d("[GooglePlayGames] showAchievements - onActivityResult : \nrequestCode: $requestCode\nresultCode: $resultCode\nintent: $intent")
                                // Results with other request codes go to the base class untouched.
                                // The listener stays registered until its own code arrives, so a
                                // screen that never returns a result leaves it registered.
                                if (requestCode == generatedRequestCode) {
                                    // Any result other than 10001 counts as success. That includes
                                    // Activity.RESULT_CANCELED (0) when the player backs out,
                                    // which yields Success with the message "0".
                                    if (resultCode.isGamesActivityResultErrorCode()) {
                                        listener?.invoke(
                                            ResultAPI(
                                                ResultAPI.INVALID_SESSION,
                                                ResultAPI.Code.AuthV4GoogleLogout
                                            )
                                        )
                                    } else {
                                        listener?.invoke(
                                            ResultAPI(
                                                ResultAPI.SUCCESS,
                                                ResultAPI.Code.Success,
                                                resultCode.toString()
                                            )
                                        )
                                    }
                                    // Unregistering inside the callback limits the listener to one
                                    // matching result.
                                    HiveActivity.unregisterHiveActivityLifecycleListeners(this)
                                } else {
                                    super.onActivityResult(activity, requestCode, resultCode, data)
                                }
                            }
                        })
                        // This launches from the currently resolved activity, not the one the
                        // lifecycle callback later receives.
                        activity.startActivityForResultCatching(intent, generatedRequestCode)
                    } else {
                        // Reached when the Task failed or returned no Intent; the listener gets
                        // the status-code name from logTaskStatusCode under the show-achievements
                        // failure code.
                        LoggerImpl.w("[GooglePlayGames] showAchievements - failed : logMsg")
                        listener?.invoke(
                            ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements,
                                statusCode
                            )
                        )
                    }
                }
        } catch (throwable: Throwable) {
            // Catches exceptions thrown while getting the client or requesting the Intent;
            // exceptions inside the completion listener are not caught by this block.
            LoggerImpl.w("[GooglePlayGames] showAchievements - exception : ${throwable.message}")
            listener?.invoke(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements,
                    throwable.message
                )
            )
        }
    }

    /**
     * Follows the same steps as showAchievements, but uses the Intent for all leaderboards and its
     * own failure code. Request-code matching and 10001 handling are the same.
     */
    override fun showLeaderboards(listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] showLeaderboards()")
        try {
            getLeaderboardsClient()
                .allLeaderboardsIntent
                .addOnCompleteListener { task ->
                    val statusCode = logTaskStatusCode(task)
                    // Requires both a successful Task and a non-null Intent before anything is
                    // registered or started.
                    if (task.isSuccessful && task.result != null) {
                        LoggerImpl.d("[GooglePlayGames] showLeaderboards - successful : $statusCode")
                        val intent = task.result!!
                        // Each call gets its own random code, so two open leaderboard screens are
                        // told apart only while their codes differ.
                        val generatedRequestCode = generatorRequestCode()
                        HiveActivity.registerHiveActivityLifecycleListeners(object :
                            OnActivityLifecycle() {
                            override fun onActivityResult(
                                activity: Activity,
                                requestCode: Int,
                                resultCode: Int,
                                data: Intent?
                            ) {
                                LoggerImpl.d("[GooglePlayGames] showLeaderboards - onActivityResult : \nrequestCode: $requestCode\nresultCode: $resultCode\nintent: $intent")
                                if (requestCode == generatedRequestCode) {
                                    // A 10001 result becomes INVALID_SESSION with the logout code;
                                    // any other result code is passed back as a success string.
                                    if (resultCode.isGamesActivityResultErrorCode()) {
                                        listener?.invoke(
                                            ResultAPI(
                                                ResultAPI.INVALID_SESSION,
                                                ResultAPI.Code.AuthV4GoogleLogout
                                            )
                                        )
                                    } else {
                                        listener?.invoke(
                                            ResultAPI(
                                                ResultAPI.SUCCESS,
                                                ResultAPI.Code.Success,
                                                resultCode.toString()
                                            )
                                        )
                                    }
                                    // Removes this listener after its matching result, so a later
                                    // result with the same code is not reported twice.
                                    HiveActivity.unregisterHiveActivityLifecycleListeners(this)
                                } else {
                                    super.onActivityResult(activity, requestCode, resultCode, data)
                                }
                            }
                        })
                        // Started from the activity resolved at this moment, which may differ from
                        // the activity that receives the result.
                        activity.startActivityForResultCatching(intent, generatedRequestCode)
                    } else {
                        // Failure to obtain the Intent is reported with the status-code name; no
                        // screen is started and no lifecycle listener is registered.
                        LoggerImpl.w("[GooglePlayGames] showLeaderboards - failed : logMsg")
                        listener?.invoke(
                            ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards,
                                statusCode
                            )
                        )
                    }
                }
        } catch (throwable: Throwable) {
            // Synchronous exceptions are reported under the show-leaderboards failure code with
            // the exception text.
            LoggerImpl.w("[GooglePlayGames] showLeaderboards - exception : ${throwable.message}")
            listener?.invoke(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards,
                    throwable.message
                )
            )
        }
    }

    /**
     * Has the same flow and listener contract as isAuthenticated(listener), but starts
     * GamesSignInClient.signIn instead of the isAuthenticated check.
     */
    override fun signIn(listener: (String?, String?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val signIn = this@HiveModuleGooglePlayGames.signIn()
            // A failed sign-in delivers (null, reason) and skips the auth-code request.
            if (!signIn.first) {
                withContext(Dispatchers.Main) {
                    listener.invoke(null, signIn.second)
                }
                return@launch
            }

            // Runs only after signIn resumed with true, so its result is what the listener
            // receives on success.
            val requestServerSideAccess = requestServerSideAccess()
            withContext(Dispatchers.Main) {
                listener.invoke(requestServerSideAccess.first, requestServerSideAccess.second)
            }
        }
    }

    // region - private
    private suspend fun isAuthenticated(): Pair<Boolean, String?> =
        suspendCancellableCoroutine { cont ->
            LoggerImpl.d("[GooglePlayGames] isAuthenticated()")

            // Setup is checked with the stored context and ui set to false. A failing check
            // resumes with its message and leaves lastAuthenticated unchanged.
            val checkInvalidSetup = checkInvalidSetup()
            if (checkInvalidSetup.first) {
                LoggerImpl.w("[GooglePlayGames] isAuthenticated check setup : ${checkInvalidSetup.second}")
                // The isActive guard skips resuming a continuation that was already cancelled;
                // each branch resumes at most once.
                if (cont.isActive) {
                    cont.resume(Pair(false, checkInvalidSetup.second))
                }
            } else {
                try {
                    getGamesSignInClient()
                        .isAuthenticated
                        .addOnCompleteListener { task ->
                            val statusCode = logTaskStatusCode(task)
                            // There are three ways to fail: the Task failed, it returned no
                            // result, or the result says the player is not authenticated. All
                            // three give (false, statusCode), so a completed but unauthenticated
                            // check reports "SUCCESS" as its status.
                            if (!task.isSuccessful || task.result == null || !task.result!!.isAuthenticated) {
                                LoggerImpl.w("[GooglePlayGames] isAuthenticated - failed : $statusCode")
                                lastAuthenticated = false
                                if (cont.isActive) {
                                    cont.resume(Pair(false, statusCode))
                                }
                            } else {
                                LoggerImpl.d("[GooglePlayGames] isAuthenticated - successful : $statusCode")
                                // lastAuthenticated is set before resuming, so it is current by
                                // the time the caller continues.
                                lastAuthenticated = true
                                if (cont.isActive) {
                                    cont.resume(Pair(true, statusCode))
                                }
                            }
                        }
                } catch (throwable: Throwable) {
                    // Covers exceptions thrown while getting the client or starting the check;
                    // lastAuthenticated is not updated on this path.
                    LoggerImpl.w("[GooglePlayGames] isAuthenticated - exception : ${throwable.message}")
                    if (cont.isActive) {
                        cont.resume(Pair(false, throwable.message))
                    }
                }
            }
        }

    private suspend fun signIn(): Pair<Boolean, String?> =
        suspendCancellableCoroutine { cont ->
            LoggerImpl.d("[GooglePlayGames] signIn()")

            // Unlike isAuthenticated, the Play Services check here gets the current activity and
            // ui set to true.
            val checkInvalidSetup = checkInvalidSetup(true)
            if (checkInvalidSetup.first) {
                LoggerImpl.w("[GooglePlayGames] signIn check setup : ${checkInvalidSetup.second}")
                if (cont.isActive) {
                    cont.resume(Pair(false, checkInvalidSetup.second))
                }
            } else {
                try {
                    getGamesSignInClient()
                        .signIn()
                        .addOnCompleteListener { task ->
                            val statusCode = logTaskStatusCode(task)
                            // Uses the same three failure conditions as isAuthenticated; only a
                            // result that reports authenticated sets lastAuthenticated to true.
                            if (!task.isSuccessful || task.result == null || !task.result!!.isAuthenticated) {
                                LoggerImpl.w("[GooglePlayGames] signIn - failed : $statusCode")
                                lastAuthenticated = false
                                if (cont.isActive) {
                                    cont.resume(Pair(false, statusCode))
                                }
                            } else {
                                LoggerImpl.d("[GooglePlayGames] signIn - successful : $statusCode")
                                lastAuthenticated = true
                                if (cont.isActive) {
                                    cont.resume(Pair(true, statusCode))
                                }
                            }
                        }
                } catch (throwable: Throwable) {
                    // The exception message becomes the reason passed on to the public signIn
                    // listener.
                    LoggerImpl.w("[GooglePlayGames] signIn - exception : ${throwable.message}")
                    if (cont.isActive) {
                        cont.resume(Pair(false, throwable.message))
                    }
                }
            }
        }

    /**
     * Requests server side access to this app's Google Play Games data.
     */
    private suspend fun requestServerSideAccess(): Pair<String?, String?> =
        suspendCancellableCoroutine { cont ->
            LoggerImpl.d("[GooglePlayGames] requestServerSideAccess()")

            // Passes the current server client id and false for forceRefreshToken. It does not
            // check setup itself and depends on its callers having passed checkInvalidSetup.
            try {
                getGamesSignInClient()
                    .requestServerSideAccess(playGamesServerClientId, false)
                    .addOnCompleteListener { task ->
                        val statusCode = logTaskStatusCode(task)
                        // A failed Task or a null result gives (null, statusCode); otherwise the
                        // auth code string is returned together with "SUCCESS".
                        if (!task.isSuccessful || task.result == null) {
                            LoggerImpl.w("[GooglePlayGames] requestServerSideAccess - failed : $statusCode")
                            if (cont.isActive) {
                                cont.resume(Pair(null, statusCode))
                            }
                        } else {
                            val authCode = task.result
                            LoggerImpl.d("[GooglePlayGames] requestServerSideAccess - successful : $statusCode")
                            if (cont.isActive) {
                                cont.resume(Pair(authCode, statusCode))
                            }
                        }
                    }
            } catch (throwable: Throwable) {
                // A thrown exception gives a null auth code and the exception message as the
                // status.
                LoggerImpl.w("[GooglePlayGames] requestServerSideAccess - exception : ${throwable.message}")
                if (cont.isActive) {
                    cont.resume(Pair(null, throwable.message))
                }
            }
        }

    // endregion // private

    // region - helper functions
    /**
     * Returns a random non-negative request code below 65500.
     */
    private fun generatorRequestCode(): Int {
        // A new SecureRandom is created on each call, and the draw is uniform over 0..65499.
        val rand: Int = SecureRandom().nextInt(65500)
        return if (rand >= 0) rand else rand * -1
    }

    private fun getProviderFromHiveConfig(): JSONObject {
        // Returns the "googleplaygames" provider section of the config; its keys are defined by
        // ConfigurationImpl.
        return ConfigurationImpl.getProviderFromHiveConfig("googleplaygames")
    }

    /**
     * Returns (true, reason) when setup is unusable and (false, null) otherwise, so the first
     * value means invalid, not valid.
     */
    private fun checkInvalidSetup(ui: Boolean = false): Pair<Boolean, String?> {
        // The ui flag chooses both the argument passed (the current activity or the stored
        // context) and the flag forwarded to Android.isGooglePlayServicesAvailable.
        if (!Android.isGooglePlayServicesAvailable(if (ui) activity else context, ui)) {
            return Pair(true, "Google Play Services not available.")
        }
        // This check runs second, so the Play Services message wins when both checks fail. isBlank
        // also covers the empty string that playGamesServerClientId falls back to.
        if (playGamesServerClientId.isBlank()) {
            return Pair(true, "Provisional key does not exist.")
        }
        return Pair(false, null)
    }

    // 10001 is the games activity result reported when the player is signed out
    private fun Int.isGamesActivityResultErrorCode(): Boolean =
        (this == 10001)

    /**
     * A new client is obtained on every call, bound to the currently resolved activity.
     */
    private fun getAchievementsClient(): AchievementsClient =
        PlayGames.getAchievementsClient(activity)

    /**
     * Bound to the activity resolved at call time, like the other client getters, so sign-in and
     * server-access requests use whichever activity is most recent at that moment.
     */
    private fun getGamesSignInClient(): GamesSignInClient =
        PlayGames.getGamesSignInClient(activity)

    /**
     * A new leaderboards client is obtained on every call, both for score submission and for the
     * leaderboards Intent.
     */
    private fun getLeaderboardsClient(): LeaderboardsClient =
        PlayGames.getLeaderboardsClient(activity)

    /**
     * Returns the status code string of the task's result.
     */
    private fun logTaskStatusCode(task: Task<*>): String {
        // Only builds the string; callers do the logging. An ApiException gives its own code, for
        // example 4 becomes "SIGN_IN_REQUIRED". A success gives 0, which becomes "SUCCESS". Any
        // other failure, including one with a non-API exception or no exception at all, uses -99.
        return CommonStatusCodes.getStatusCodeString(
            if (task.exception is ApiException) {
                (task.exception as ApiException).statusCode
            } else {
                if (task.isSuccessful) {
                    0
                } else {
                    -99
                }
            }
        )
    }
    // endregion // helper functions

}
