/*
 * Routes Google Play Games leaderboard, achievement and player-id requests from static callers to
 * a ProviderGooglePlayGames module fetched once from HiveModuleManager. Each public method logs
 * the call and then takes one of three paths. With no listener, the request goes to the module
 * with a null callback. With a listener and a module, a callback forwards the module's ResultAPI
 * to that listener. With a listener and no module, the listener gets a -8 failure with a code for
 * that operation. getGooglePlayerId chains two asynchronous steps: it first gets the player id
 * from AuthV4ProviderGooglePlayGames, then gets an auth code from the module's isAuthenticated.
 */
package com.galvivo

import com.galvivo.authv4.provider.AuthV4ProviderGooglePlayGames
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames

object ProviderGoogle {
    @JvmStatic
    val TAG: String = "ProviderGoogle"

    /**
     * Receives the player id and auth code on success; on every failure path in getGooglePlayerId
     * both strings are empty rather than null.
     */
    interface GooglePlayerIdListener {
        fun onPlayerIdResult(resultAPI: ResultAPI, googlePlayerId: String, authCode: String)
    }

    /**
     * Shared by showLeaderboards and leaderboardsSubmitScore, so a listener cannot tell from the
     * callback alone which call produced the result.
     */
    interface GoogleLeaderboardsListener {
        fun onLeaderboardsResult(resultAPI: ResultAPI)
    }

    /**
     * Shared by all four achievement methods; the ResultAPI code is the only hint of which
     * operation failed.
     */
    interface GoogleAchievementsListener {
        fun onAchievementsResult(resultAPI: ResultAPI)
    }

    @JvmStatic
    fun showLeaderboards(listener: GoogleLeaderboardsListener?) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")

        // Without a listener, a missing module makes the call a silent no-op: the safe call skips
        // it and no failure is reported anywhere.
        if (listener == null) {
            googlePlayGames?.showLeaderboards(null)
        } else {
            if (googlePlayGames != null) {
                googlePlayGames?.showLeaderboards(
                    fun(api: ResultAPI) {
                        ProviderGoogle.forwardShowLeaderboardsResult(listener, api)
                    }
                )
            } else {
                // In this branch the listener runs synchronously on the caller's thread, before
                // this method returns, unlike the module path where timing depends on the module.
                LoggerImpl.i(TAG, "Game provider is not initialize.")
                listener.onLeaderboardsResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards
                    )
                )
            }
        }

        // Logged once the request is dispatched, not when it completes, so the listener may still
        // be called after this.
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun showAchievements(listener: GoogleAchievementsListener?) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")

        if (listener == null) {
            googlePlayGames?.showAchievements(null)
        } else {
            if (googlePlayGames != null) {
                googlePlayGames?.showAchievements(
                    fun(api: ResultAPI) {
                        ProviderGoogle.forwardShowAchievementsResult(listener, api)
                    }
                )
            } else {
                LoggerImpl.i(TAG, "Game provider is not initialize.")
                listener.onAchievementsResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements
                    )
                )
            }
        }

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * JvmOverloads gives Java callers an extra overload without the listener, which takes the null
     * path and receives no result.
     */
    @JvmStatic
    @JvmOverloads
    fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: GoogleLeaderboardsListener? = null) {

        LoggerImpl.apiCalledLog(TAG, "leaderboardId = $leaderboardId, score = $score")

        if (listener == null) {
            googlePlayGames?.leaderboardsSubmitScore(leaderboardId, score, null)
        } else {
            if (googlePlayGames != null) {
                googlePlayGames?.leaderboardsSubmitScore(
                    leaderboardId, score,
                    fun(api: ResultAPI) {
                        ProviderGoogle.forwardLeaderboardsSubmitScoreResult(listener, api)
                    }
                )
            } else {
                LoggerImpl.i(TAG, "Game provider is not initialize.")
                listener.onLeaderboardsResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailLeaderboardsSubmitScore
                    )
                )
            }
        }

        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    @JvmOverloads
    fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: GoogleAchievementsListener? = null) {
        LoggerImpl.apiCalledLog(TAG, "incrementalAchievementId = $incrementalAchievementId, value = $value")

        // The value is passed to the module unchanged; no range check happens here, so zero or
        // negative increments are left to the module.
        if (listener == null) {
            googlePlayGames?.achievementsIncrement(incrementalAchievementId, value, null)
        } else {
            if (googlePlayGames != null) {
                googlePlayGames?.achievementsIncrement(
                    incrementalAchievementId, value,
                    fun(api: ResultAPI) {
                        ProviderGoogle.forwardAchievementsIncrementResult(listener, api)
                    }
                )
            } else {
                LoggerImpl.i(TAG, "Game provider is not initialize.")
                listener.onAchievementsResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailAchievementsIncrement
                    )
                )
            }
        }

        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    @JvmOverloads
    fun achievementsUnlock(achievementId: String, listener: GoogleAchievementsListener? = null) {
        LoggerImpl.apiCalledLog(TAG, "achievementId = $achievementId")

        // The same three-way pattern as the other methods: a null listener still triggers the
        // unlock when the module exists.
        if (listener == null) {
            googlePlayGames?.achievementsUnlock(achievementId, null)
        } else {
            if (googlePlayGames != null) {
                googlePlayGames?.achievementsUnlock(
                    achievementId,
                    fun(api: ResultAPI) {
                        ProviderGoogle.forwardAchievementsUnlockResult(listener, api)
                    }
                )
            } else {
                LoggerImpl.i(TAG, "Game provider is not initialize.")
                listener.onAchievementsResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailAchievementsUnlock
                    )
                )
            }
        }

        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    @JvmOverloads
    fun achievementsReveal(achievementId: String, listener: GoogleAchievementsListener? = null) {
        LoggerImpl.apiCalledLog(TAG, "achievementId = $achievementId")

        // Same dispatch as achievementsUnlock; only the module call and the failure code differ.
        if (listener == null) {
            googlePlayGames?.achievementsReveal(achievementId, null)
        } else {
            if (googlePlayGames != null) {
                googlePlayGames?.achievementsReveal(
                    achievementId,
                    fun(api: ResultAPI) {
                        ProviderGoogle.forwardAchievementsRevealResult(listener, api)
                    }
                )
            } else {
                LoggerImpl.i(TAG, "Game provider is not initialize.")
                listener.onAchievementsResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailAchievementsReveal
                    )
                )
            }
        }

        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getGooglePlayerId(listener: GooglePlayerIdListener?) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")

        // getPlayerId is called even when the module is missing, because the module check happens
        // only inside its callback; the first and third callback arguments are ignored.
        AuthV4ProviderGooglePlayGames.getPlayerId { _, playerId, _ ->
            if (googlePlayGames != null) {
                googlePlayGames?.isAuthenticated { authCode, errorInfo ->
                    if (!playerId.isNullOrBlank() && authCode != null) {
                        // A null listener gets nothing, but both asynchronous lookups still run.
                        listener?.onPlayerIdResult(
                            resultAPI = ResultAPI(),
                            googlePlayerId = playerId,
                            authCode = authCode
                        )
                    } else {
                        listener?.onPlayerIdResult(
                            resultAPI = ResultAPI(
                                -8,
                                ResultAPI.Code.AuthV4GoogleNotSupported,
                                errorInfo
                            ),
                            googlePlayerId = "", authCode = ""
                        )
                    }
                }
            } else {
                LoggerImpl.i(TAG, "AuthV4 provider is not initialize.")
                // Unlike the branch above, this failure carries no errorInfo because
                // isAuthenticated is never called.
                listener?.onPlayerIdResult(
                    resultAPI = ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleNotSupported
                    ),
                    googlePlayerId = "", authCode = ""
                )
            }
        }

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Looks the module up by the interface's class name. The safe cast turns a registered object
     * of another type into null, so it is treated the same as an absent module.
     */
    private fun findGooglePlayGamesModule(): ProviderGooglePlayGames? {
        return HiveModuleManager.getHiveModule(ProviderGooglePlayGames::class.java.name) as? ProviderGooglePlayGames
    }

    /**
     * Kotlin's lazy caches whatever the first access returns, including null. A module registered
     * after the first call is therefore never seen, and every later call takes the "not
     * initialize" path.
     */
    private val googlePlayGames: ProviderGooglePlayGames? by lazy { findGooglePlayGamesModule() }

    /**
     * Each forwarder only relays the module's ResultAPI to the listener unchanged; the callbacks
     * above call these rather than the listener directly.
     */
    private fun forwardShowLeaderboardsResult(listener: GoogleLeaderboardsListener, apiResult: ResultAPI) {
        listener.onLeaderboardsResult(apiResult)
    }

    private fun forwardShowAchievementsResult(listener: GoogleAchievementsListener, apiResult: ResultAPI) {
        listener.onAchievementsResult(apiResult)
    }

    private fun forwardLeaderboardsSubmitScoreResult(listener: GoogleLeaderboardsListener, apiResult: ResultAPI) {
        listener.onLeaderboardsResult(apiResult)
    }

    /**
     * Forwards the increment result to the achievements listener as received.
     */
    private fun forwardAchievementsIncrementResult(listener: GoogleAchievementsListener, apiResult: ResultAPI) {
        listener.onAchievementsResult(apiResult)
    }

    private fun forwardAchievementsUnlockResult(listener: GoogleAchievementsListener, apiResult: ResultAPI) {
        listener.onAchievementsResult(apiResult)
    }

    /**
     * Last forwarder; like the others it does not check or change the result.
     */
    private fun forwardAchievementsRevealResult(listener: GoogleAchievementsListener, apiResult: ResultAPI) {
        listener.onAchievementsResult(apiResult)
    }
}
