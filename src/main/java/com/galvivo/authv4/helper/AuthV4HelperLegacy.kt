/*
 * Drives helper flows on top of AuthV4Impl and keeps small bits of state through Property. Sign-in
 * tries the automatic sign-in and then an account sync against the Google entry. Otherwise it
 * falls back to a single implicit Google sign-in, and a failure of that attempt is remembered in a
 * stored flag. Sign-in and connect results go through their slots, which are emptied on delivery
 * so that a new flow can start. The conflict methods report not-conflicted while
 * conflictPlayerInfo is null, and a successful switch or conflict selection clears both conflict
 * fields.
 */
package com.galvivo.authv4.helper

import com.galvivo.AuthV4
import com.galvivo.ProviderGoogle
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4Keys
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderGoogle
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl

/**
 * The helper for games that keep the legacy Google support: the same flows as
 * AuthV4HelperPlayGames, on the Google (sign-in) provider, with leaderboards and achievements
 * through ProviderGoogle. One listener slot each for sign-in and connect.
 */
object AuthV4HelperLegacy : AuthV4Helper {
    private const val TAG = "AuthV4HelperLegacy"

    private val helperProviderType = AuthV4.ProviderType.GOOGLE

    /**
     * Holds the caller of an unfinished connect. A second connect is refused with IN_PROGRESS
     * while this is set.
     */
    private var connectListener: AuthV4.Helper.AuthV4HelperListener? = null
    /**
     * Holds the caller of an unfinished sign-in. signInResult empties it, and signIn refuses
     * another caller while it is set.
     */
    private var signInListener: AuthV4.Helper.AuthV4HelperListener? = null

    /**
     * Both conflict fields are read by the conflict methods and emptied together by
     * cleanUpConflictInfo.
     */
    internal var conflictProviderType: AuthV4.ProviderType? = null
    internal var conflictPlayerInfo: AuthV4.PlayerInfo? = null

    /**
     * SELECT is passed by signIn and checkGoogleAccount. The public syncAccount always uses NONE.
     */
    enum class AuthV4HelperResolveMode {
        NONE,
        SELECT
    }

    internal fun currentPlayer(): AuthV4.PlayerInfo? = AuthV4Impl.playerInfo

    /**
     * Builds a player with the given id and, when providerInfo is given, one entry keyed by that
     * info's own provider type.
     */
    internal fun createPlayer(playerId: Long, providerInfo: AuthV4.ProviderInfo?): AuthV4.PlayerInfo =
        AuthV4.PlayerInfo().apply {
            this.playerId = playerId
            if (providerInfo != null) providerInfoData[providerInfo.providerType] = providerInfo
        }

    /**
     * Delivers the result to the waiting sign-in caller at most once. With the slot empty, it only
     * logs.
     */
    internal fun signInResult(result: ResultAPI, currentPlayerInfo: AuthV4.PlayerInfo?) {
        LoggerImpl.dL("[$TAG] signInResult() : $result\n    PlayerInfo : $currentPlayerInfo")
        signInListener?.onAuthV4Helper(result, currentPlayerInfo)
        signInListener = null
    }

    /**
     * Works like signInResult, for the connect slot.
     */
    internal fun connectResult(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        LoggerImpl.dL("[$TAG] connectResult() : $result\n    PlayerInfo : $playerInfo")
        connectListener?.onAuthV4Helper(result, playerInfo)
        connectListener = null
    }

    internal fun cleanUpConflictInfo() {
        conflictPlayerInfo = null
        conflictProviderType = null
    }

    /**
     * Shared failure for conflict calls made while no conflict is recorded.
     */
    private fun notConflicted() = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "Not conflicted.")

    // A NEED_EXIT ends the sign-in; any other failure tries the implicit Google sign-in once.
    internal fun checkBlackListResult(result: ResultAPI, needImplicitLogin: Boolean) {
        when {
            ResultAPI.NEED_EXIT == result.errorCode -> signInResult(result, null)
            needImplicitLogin -> implicitLogin()
            else -> processImplicitLoginFailure()
        }
    }

    /**
     * The flag defaults to "false", and toBoolean is true only for "true" in any case, so a
     * missing value allows one attempt. The implicit sign-in also needs Google in the IdP list.
     */
    private fun implicitLogin() {
        val alreadySignedIn = Property.INSTANCE.getValue(AuthV4Keys.IMPLICIT_SIGNED_IN_EVER, "false").toBoolean()
        if (AuthV4Impl.idpList.contains(helperProviderType) && !alreadySignedIn) {
            AuthV4Impl.signIn(helperProviderType, ImplicitLoginListener())
        } else {
            processImplicitLoginFailure()
        }
    }

    /**
     * The flag is set before reporting, so later implicitLogin calls skip straight here. The
     * caller then has to sign in explicitly.
     */
    private fun processImplicitLoginFailure() {
        Property.INSTANCE.setValue(AuthV4Keys.IMPLICIT_SIGNED_IN_EVER, true.toString())
        Property.INSTANCE.writeProperties()
        signInResult(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4HelperImplifiedLoginFail, "Need explicit login."), null)
    }

    /**
     * Hands the player as it is at call time to the connect listener, together with the caller's
     * listener.
     */
    internal fun internalConnect(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener) {
        AuthV4Impl.connect(providerType, InternalConnectListener(listener, AuthV4Impl.playerInfo, providerType))
    }

    /** Leaderboards and achievements need the Google account signed in and synced or connected. */
    private fun checkGoogleAccount(listener: AuthV4.Helper.AuthV4HelperListener) {
        if (!AuthV4Impl.isSetup || currentPlayer() == null) {
            listener.onAuthV4Helper(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4SigninFirst), null)
            return
        }
        if (!AuthV4Impl.idpList.contains(helperProviderType)) {
            listener.onAuthV4Helper(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4GoogleNotSupported), null)
            return
        }
        val helperListener = CheckGoogleAccountHelperListener(listener)
        // There are four cases. With a Google entry, a logged-in Google provider goes straight to
        // a SELECT sync, and a logged-out one logs in first. Without a Google entry, a logged-in
        // provider connects, and a logged-out one logs in first.
        if (currentPlayer()?.providerInfoData?.get(helperProviderType) != null) {
            if (AuthV4ProviderGoogle.isLogIn) syncAccount(helperProviderType, AuthV4HelperResolveMode.SELECT, helperListener)
            else AuthV4ProviderAdapter.login(helperProviderType, CheckGoogleAccountLoginListener(helperListener, listener))
        } else {
            if (AuthV4ProviderGoogle.isLogIn) internalConnect(helperProviderType, helperListener)
            else AuthV4ProviderAdapter.login(helperProviderType, CheckGoogleAccountConnectListener(helperListener, listener))
        }
    }

    override fun signIn(listener: AuthV4.Helper.AuthV4HelperListener?) {
        // Setup is checked before signed-in state, so an uninitialized helper reports
        // NEED_INITIALIZE even when a player is present.
        val status = when {
            !AuthV4Impl.isSetup -> ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[SignIn] Need AuthV4 setup first")
            currentPlayer() != null -> ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4AlreadyAuthorized)
            else -> null
        }
        // A refused call reaches only a non-null listener. The elvis to Unit keeps the
        // expression's type Unit.
        if (status != null) return listener?.onAuthV4Helper(status, null) ?: Unit
        // Without a listener, no sign-in starts.
        listener ?: return
        if (signInListener != null) {
            listener.onAuthV4Helper(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgressSignIn), null)
            return
        }
        // The slot is taken before any asynchronous call, so an overlapping signIn sees the
        // sign-in as in progress.
        signInListener = listener
        if (AuthV4Impl.isAutoSignIn) {
            AuthV4Impl.signIn(AuthV4.ProviderType.AUTO, object : AuthV4.AuthV4SignInListener {
                override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                    // Failures go to checkBlackListResult with needImplicitLogin set to true, so
                    // only NEED_EXIT ends the sign-in here.
                    if (result.isFailure) return checkBlackListResult(result, true)
                    // A player with no Google entry has nothing to sync and is returned with the
                    // sign-in result.
                    if (playerInfo?.providerInfoData?.get(helperProviderType) == null) return signInResult(result, playerInfo)
                    syncAccount(AuthV4.ProviderType.AUTO, AuthV4HelperResolveMode.SELECT, object : AuthV4.Helper.AuthV4HelperListener {
                        override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                            // A successful sync or a conflict is passed on as it is. Any other
                            // sync error is replaced by a default-constructed ResultAPI and the
                            // in-memory player.
                            if (result.isSuccess || result.code == ResultAPI.Code.AuthV4ConflictPlayer) signInResult(result, playerInfo)
                            else signInResult(ResultAPI(), currentPlayer())
                        }
                    })
                }
            })
        } else {
            // With auto sign-in off, only the implicit Google sign-in is tried.
            implicitLogin()
        }
    }

    override fun signOut(listener: AuthV4.Helper.AuthV4HelperListener) {
        AuthV4Impl.signOut(SignOutListener(listener))
    }

    override fun syncAccount(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener) {
        syncAccount(providerType, AuthV4HelperResolveMode.NONE, listener)
    }

    /**
     * Compares the provider account now on the device with the one linked to the current player;
     * a different one is a conflict (CheckProviderListener).
     */
    internal fun syncAccount(providerType: AuthV4.ProviderType, resolveMode: AuthV4HelperResolveMode, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.d("[$TAG] syncAccount - $providerType, $resolveMode")
        // The stored serialized player is checked, not just the in-memory one. Without it, the
        // caller is told to sign in first.
        if (!AuthV4Impl.isSetup) return listener.onAuthV4Helper(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized), null)
        if (AuthV4.PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)) == null) {
            return listener.onAuthV4Helper(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4SigninFirst), null)
        }
        // AUTO stands for the helper's provider. For example, syncAccount(AUTO) checks the GOOGLE
        // entry.
        val specifyProviderType = if (providerType == AuthV4.ProviderType.AUTO) helperProviderType else providerType
        val currentPlayerInfo = currentPlayer()
        val currentInfo = currentPlayerInfo?.providerInfoData?.get(specifyProviderType)
        // The failure carries the current player, which may be null.
        if (currentPlayerInfo == null || currentInfo == null) {
            listener.onAuthV4Helper(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4NotSupportedProviderType, "Connected provider not found"), currentPlayerInfo)
            return
        }
        AuthV4Impl.checkProvider(specifyProviderType, CheckProviderListener(currentInfo, currentPlayerInfo, specifyProviderType, listener))
    }

    override fun connect(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener) {
        if (connectListener != null) {
            listener.onAuthV4Helper(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgressSignIn), null)
            return
        }
        connectListener = listener
        // The caller waits in connectListener, and internalConnect receives a fresh
        // ConnectListener.
        internalConnect(providerType, ConnectListener())
    }

    override fun disconnect(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener) {
        // There is no in-progress guard. The disconnect goes straight through with the caller
        // wrapped.
        AuthV4Impl.disconnect(providerType, DisconnectListener(listener))
    }

    /** The conflict screen of the server: the player picks the current or the conflicting player. */
    override fun showConflict(listener: AuthV4.Helper.AuthV4HelperListener) {
        val conflicted = conflictPlayerInfo
        if (conflictProviderType == null || conflicted == null) return listener.onAuthV4Helper(notConflicted(), null)
        // Both the provider type and the player must be recorded. The view is built from the
        // conflicting player's id.
        showConflict(AuthV4.Helper.ConflictSingleViewInfo(conflicted.playerId), listener)
    }

    override fun showConflict(conflictData: AuthV4.Helper.ConflictSingleViewInfo, listener: AuthV4.Helper.AuthV4HelperListener) {
        val conflicted = conflictPlayerInfo ?: return listener.onAuthV4Helper(notConflicted(), null)
        val playerData = conflictData.getPlayerData()
        // Fills player_id from the recorded conflict when the view data lacks it or holds an empty
        // string. An id that is already given is kept.
        if (playerData["player_id"] == null || playerData["player_id"] == "") {
            playerData["player_id"] = conflicted.playerId
        }
        AuthV4Impl.showConflictSelection(null, playerData, object : AuthV4.AuthV4SignInListener {
            override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                // On success, the recorded conflict is cleared and the caller gets PLAYER_CHANGE
                // instead of the raw result. A failure passes through unchanged. The returned
                // player is passed in both cases.
                if (result.isSuccess) cleanUpConflictInfo()
                listener.onAuthV4Helper(if (result.isSuccess) ResultAPI(ResultAPI.PLAYER_CHANGE, ResultAPI.Code.AuthV4PlayerChange) else result, playerInfo)
            }
        })
    }

    override fun resolveConflict(listener: AuthV4.Helper.AuthV4HelperListener) {
        // Only conflictPlayerInfo is checked here, not the provider type.
        if (conflictPlayerInfo == null) return listener.onAuthV4Helper(notConflicted(), null)
        AuthV4Impl.resolveConflict(ResolveConflictListener(listener))
    }

    override fun switchAccount(listener: AuthV4.Helper.AuthV4HelperListener) {
        val conflicted = conflictPlayerInfo ?: return listener.onAuthV4Helper(notConflicted(), null)
        AuthV4Impl.selectConflict(conflicted.playerId, object : AuthV4.AuthV4SignInListener {
            override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                // A failure keeps the conflict recorded and returns no player.
                if (result.isFailure) return listener.onAuthV4Helper(result, null)
                cleanUpConflictInfo()
                listener.onAuthV4Helper(ResultAPI(ResultAPI.PLAYER_CHANGE, ResultAPI.Code.AuthV4PlayerChange), playerInfo)
            }
        })
    }

    override fun playerDelete(listener: AuthV4.Helper.AuthV4HelperListener) {
        // Deletion results use the same listener wrapper as sign-out.
        AuthV4Impl.playerDelete(SignOutListener(listener))
    }

    override fun showLeaderboard(listener: AuthV4.Helper.AuthV4HelperListener?) {
        // Gated by checkGoogleAccount. A failure from the gate is forwarded with its player, while
        // the leaderboard result comes back with no player.
        checkGoogleAccount(object : AuthV4.Helper.AuthV4HelperListener {
            override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                if (result.isFailure) return listener?.onAuthV4Helper(result, playerInfo) ?: Unit
                ProviderGoogle.showLeaderboards(object : ProviderGoogle.GoogleLeaderboardsListener {
                    override fun onLeaderboardsResult(resultAPI: ResultAPI) { listener?.onAuthV4Helper(resultAPI, null) }
                })
            }
        })
    }

    override fun showAchievements(listener: AuthV4.Helper.AuthV4HelperListener?) {
        checkGoogleAccount(object : AuthV4.Helper.AuthV4HelperListener {
            override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                // Same gating as showLeaderboard, for the achievements screen.
                if (result.isFailure) return listener?.onAuthV4Helper(result, playerInfo) ?: Unit
                ProviderGoogle.showAchievements(object : ProviderGoogle.GoogleAchievementsListener {
                    override fun onAchievementsResult(resultAPI: ResultAPI) { listener?.onAuthV4Helper(resultAPI, null) }
                })
            }
        })
    }

    override fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: AuthV4.Helper.AuthV4HelperListener?) {
        // Score and achievement calls skip the Google account check and go straight to
        // ProviderGoogle. A null listener becomes a null callback.
        ProviderGoogle.leaderboardsSubmitScore(leaderboardId, score, listener?.let {
            object : ProviderGoogle.GoogleLeaderboardsListener {
                override fun onLeaderboardsResult(resultAPI: ResultAPI) { it.onAuthV4Helper(resultAPI, null) }
            }
        })
    }

    override fun achievementsReveal(achievementId: String, listener: AuthV4.Helper.AuthV4HelperListener?) {
        ProviderGoogle.achievementsReveal(achievementId, listener?.let { AchievementsRevealListener(it) })
    }

    override fun achievementsUnlock(achievementId: String, listener: AuthV4.Helper.AuthV4HelperListener?) {
        ProviderGoogle.achievementsUnlock(achievementId, listener?.let { AchievementsUnlockListener(it) })
    }

    override fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: AuthV4.Helper.AuthV4HelperListener?) {
        ProviderGoogle.achievementsIncrement(incrementalAchievementId, value, listener?.let { AchievementsIncrementListener(it) })
    }
}
