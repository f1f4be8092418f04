/*
 * Acts as the Google Play Games helper layer over AuthV4Impl, turning its sign-in, connect,
 * account-sync and conflict calls into AuthV4HelperListener callbacks, and forwarding leaderboard
 * and achievement calls to the GooglePlayGames module. Two listener fields act as gates, so only
 * one sign-in and one connect can be pending at a time; each is cleared after its result is
 * delivered. When a conflict is detected, either by checkProvider during a sync or by
 * internalConnect, it is recorded in conflictProviderType and conflictPlayerInfo. showConflict,
 * resolveConflict and switchAccount then read that conflict, and it is cleared once a resolve or
 * switch succeeds. Most flows need AuthV4 to be set up first. Sync flows also need a serialized
 * player in Property.
 */
package com.galvivo.authv4.helper

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle

import com.galvivo.protocol.authv4.GetIdpUid
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4Keys
import com.galvivo.authv4.AuthV4Network
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.GooglePlayGames
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

/**
 * A single shared instance, so the listener gates, the conflict fields and isInProgressConflict
 * are common to every caller in the process.
 */
object AuthV4HelperPlayGames : AuthV4Helper {
    private const val TAG = "AuthV4HelperPlayGames"

    /**
     * This provider type replaces AUTO in syncAccount. It is also the provider that implicit login
     * signs in with.
     */
    val helperProviderType: AuthV4.ProviderType = AuthV4.ProviderType.GOOGLE_PLAY_GAMES

    // Only one connect request may be in progress at a time.
    private var connectListener: AuthV4.Helper.AuthV4HelperListener? = null
    /**
     * Holds the caller of the sign-in that is pending; while it is non-null, signIn answers new
     * callers with IN_PROGRESS instead of starting a second flow.
     */
    private var signInListener: AuthV4.Helper.AuthV4HelperListener? = null

    /**
     * Written together with conflictPlayerInfo when a conflict is found; the view-based
     * showConflict needs it non-null to know which provider to display.
     */
    internal var conflictProviderType: AuthV4.ProviderType? = null
    /**
     * hasConflict looks only at this field, so resolveConflict and switchAccount are allowed
     * exactly when it is non-null.
     */
    internal var conflictPlayerInfo: AuthV4.PlayerInfo? = null
    /**
     * Keeps the view-based showConflict from launching a second conflict screen; it is set before
     * launch and reset when the view reports a choice.
     */
    var isInProgressConflict: Boolean = false

    // region DeviceInfo
    internal fun currentPlayer(): AuthV4.PlayerInfo? {
        LoggerImpl.d("[$TAG] currentPlayer()")
        // Reads the in-memory player, whereas syncAccountStatus checks the serialized copy in
        // Property.
        return AuthV4Impl.playerInfo
    }

    internal fun getProviderInfo(playerInfo: AuthV4.PlayerInfo?, providerType: AuthV4.ProviderType): AuthV4.ProviderInfo? {
        LoggerImpl.dL("[$TAG] getProviderInfo() - $providerType\n    $playerInfo")
        if (playerInfo != null) {
            // Linear scan over the provider map that returns the entry whose key equals
            // providerType; a null player or a missing key yields null, which callers read as
            // "this provider is not linked".
            for (type in playerInfo.providerInfoData.keys as Set<AuthV4.ProviderType>) {
                if (providerType == type) {
                    return playerInfo.providerInfoData[type]
                }
            }
        }
        return null
    }

    internal fun signInResult(result: ResultAPI, currentPlayerInfo: AuthV4.PlayerInfo?) {
        LoggerImpl.dL("[$TAG] signInResult() : $result\n    PlayerInfo : $currentPlayerInfo")
        // The listener is cleared after delivery, which reopens the gate so the next signIn can
        // start a new flow.
        signInListener?.onAuthV4Helper(result, currentPlayerInfo)
        signInListener = null
    }

    internal fun connectResult(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        LoggerImpl.dL("[$TAG] connectResult() : $result\n    PlayerInfo : $playerInfo")
        // Same pattern as signInResult, but for the connect gate checked in connect().
        connectListener?.onAuthV4Helper(result, playerInfo)
        connectListener = null
    }

    internal fun cleanUpConflictInfo() {
        LoggerImpl.d("[$TAG] cleanUpConflictInfo()")
        // Called only after a successful resolve or switch, so a failed attempt leaves the
        // conflict available for another try.
        conflictPlayerInfo = null
        conflictProviderType = null
    }
    // endregion

    private fun hasConflict(): Boolean {
        LoggerImpl.d("[$TAG] hasConflict()")
        return conflictPlayerInfo != null
    }

    private fun isSupportedHelperProviderType(): Boolean {
        return AuthV4Impl.idpList.contains(helperProviderType)
    }

    private fun processImplicitLoginFailure() {
        LoggerImpl.d("[$TAG] processImplicitLoginFailure()")
        // Persisting the flag makes every later implicitLogin skip straight to this failure path,
        // so an automatic sign-in is attempted only until this point.
        Property.INSTANCE.setValue(AuthV4Keys.IMPLICIT_SIGNED_IN_EVER, true.toString())
        Property.INSTANCE.writeProperties()

        // The null player and the implied-login failure code tell the signIn caller to fall back
        // to an explicit login.
        signInResult(ResultAPI(
                ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4HelperImplifiedLoginFail, "Need explicit login."), null)
    }

    // create Player info
    internal fun createPlayer(playerId: Long, providerInfo: AuthV4.ProviderInfo?): AuthV4.PlayerInfo {
        LoggerImpl.d("[$TAG] createPlayer() : $playerId\n    ProviderInfo : ${providerInfo ?: "providerInfo is null"}")
        // The new player carries only the single provider entry passed in, keyed by its own type;
        // with a null providerInfo the map stays empty.
        val info = AuthV4.PlayerInfo()
        info.playerId = playerId
        if (providerInfo != null) {
            info.providerInfoData[providerInfo.providerType] = providerInfo
        }

        return info
    }

    // region : [Implicit login]
    // [AuthV4Blacklist] -> [AuthV4 login]
    internal fun checkBlackListResult(result: ResultAPI, needImplicitLogin: Boolean) {
        LoggerImpl.d("[$TAG] checkBlackListResult()")
        // NEED_EXIT is passed to the caller unchanged. Otherwise the flag chooses between trying
        // implicit login and giving up. Trace: a failed auto sign-in calls this with true,
        // implicitLogin runs, and if that also fails it calls back with false, which ends in
        // processImplicitLoginFailure instead of looping.
        if (ResultAPI.NEED_EXIT == result.errorCode) {
            signInResult(result, null)
        } else {
            if (needImplicitLogin) {
                implicitLogin()
            } else {
                processImplicitLoginFailure()
            }
        }
    }

    // [AuthV4 login] failure
    private fun implicitLogin() {
        LoggerImpl.d("[$TAG] implicitLogin()")

        // A missing key defaults to "false". parseBoolean returns true only for the text "true" in
        // any letter case, so any other stored value counts as not signed in.
        val alreadySignedIn: Boolean =
                java.lang.Boolean.parseBoolean(Property.INSTANCE.getValue(AuthV4Keys.IMPLICIT_SIGNED_IN_EVER, "false"))

        // Implicit sign-in is tried only when Play Games is in the enabled IdP list and no earlier
        // implicit attempt has set the flag.
        if (isSupportedHelperProviderType() && !alreadySignedIn) {
            AuthV4Impl.signIn(helperProviderType, object : AuthV4.AuthV4SignInListener {
                override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                    if (result.isFailure) {
                        // Passing false ensures that a failed implicit sign-in ends the flow,
                        // either with NEED_EXIT or with the explicit-login failure, and never
                        // retries.
                        checkBlackListResult(result, false)
                    } else {
                        // A successful implicit sign-in also sets the flag, so later sessions go
                        // through explicit login rather than a second implicit attempt.
                        Property.INSTANCE.setValue(AuthV4Keys.IMPLICIT_SIGNED_IN_EVER, true.toString())
                        Property.INSTANCE.writeProperties()

                        signInResult(result, playerInfo)
                    }
                }
            })
        } else {
            processImplicitLoginFailure()
        }
    }
    // endregion : [Implicit login]

    // region : [Connect]
    // Makes sure the Google Play Games account is signed in and synced or connected before using it.
    private fun checkGooglePlayGamesAccount(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.d("[$TAG] checkGoogleAccount()")

        val providerType = AuthV4.ProviderType.GOOGLE_PLAY_GAMES

        // SYNC: 1. Signed in user
        var result = syncAccountStatus(providerType)
        if (result.isFailure) {
            listener.onAuthV4Helper(result, null)
            return
        } // 1. end

        // SYNC: 4. Retry current Google account
        if (AuthV4Impl.idpList.contains(providerType)) {
            // SYNC: listener define
            val retryListener = object : AuthV4.Helper.AuthV4HelperListener {
                // The wrapper forwards results unchanged, so sync and connect outcomes, including
                // a conflict, reach the caller exactly as produced.
                override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                    listener.onAuthV4Helper(result, playerInfo)
                }
            } // SYNC: retry listener /

            val currentPlayerInfo = currentPlayer()
            val currentInfo = getProviderInfo(currentPlayerInfo, providerType)
            // If the player already has a Play Games entry, it is synced in SELECT mode to detect
            // a different device account. If not, it is connected. In both branches, when the
            // module is missing or not authenticated, a provider login runs first and a failed
            // login goes straight to the caller. An unsupported provider gets NOT_SUPPORTED with
            // AuthV4GoogleNotSupported.
            if (currentInfo != null) {
                // SYNC: Current Google account has value
                val module = HiveModuleManager.getHiveModule(GooglePlayGames::class.java.name) as? GooglePlayGames
                // SYNC: Check Google account login
                if (module != null && module.lastAuthenticated()) {
                    // A concrete provider type is passed here, so syncAccount does no AUTO
                    // substitution on this path.
                    syncAccount(providerType, AuthV4HelperResolveMode.SELECT, retryListener)
                } else {
                    // syncAccount runs only after the provider login reports success.
                    AuthV4ProviderAdapter.login(providerType, object : AuthV4ProviderAdapter.ProviderLoginListener {
                        override fun onProviderLoginListener(result: ResultAPI) {
                            if (result.isSuccess) {
                                syncAccount(AuthV4.ProviderType.GOOGLE_PLAY_GAMES, AuthV4HelperResolveMode.SELECT, retryListener)
                            } else {
                                listener.onAuthV4Helper(result, null)
                            }
                        }
                    })
                }
            } else {
                // SYNC: Current Google account null
                // SYNC: Check Google account login
                val module = HiveModuleManager.getHiveModule(GooglePlayGames::class.java.name) as? GooglePlayGames
                if (module != null && module.lastAuthenticated()) {
                    // The player has no Play Games link yet, so linking it may produce a conflict
                    // that internalConnect records.
                    internalConnect(providerType, retryListener)
                } else {
                    AuthV4ProviderAdapter.login(providerType, object : AuthV4ProviderAdapter.ProviderLoginListener {
                        override fun onProviderLoginListener(result: ResultAPI) {
                            if (result.isSuccess) {
                                internalConnect(AuthV4.ProviderType.GOOGLE_PLAY_GAMES, retryListener)
                            } else {
                                listener.onAuthV4Helper(result, null)
                            }
                        }
                    })
                }
            }
        } else {
            // SYNC: unsupported provider idp
            listener.onAuthV4Helper(
                    ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4GoogleNotSupported),
                    null
            )
        }
    }

    /**
     * Asks AuthV4Impl which account the device holds for this provider and compares its
     * providerUserId with the one stored on the player. If they match, the call succeeds with the
     * player unchanged. If they differ, the server maps the device account's id to a player id,
     * and the result is reported as CONFLICT_PLAYER.
     */
    private fun checkProvider(
            providerType: AuthV4.ProviderType,
            currentProviderInfo: AuthV4.ProviderInfo,
            playerInfo: AuthV4.PlayerInfo,
            listener: AuthV4.Helper.AuthV4HelperListener
    ) {
        LoggerImpl.d("[$TAG] checkProvider : $providerType    \nProviderInfo: $currentProviderInfo    \nplayerInfo: $playerInfo")

        AuthV4Impl.checkProvider(providerType, object : AuthV4.AuthV4CheckProviderListener {
            override fun onDeviceProviderInfo(result: ResultAPI, providerInfo: AuthV4.ProviderInfo?) {
                // Success needs both the SUCCESS error code and a non-null info; a success code
                // with null info falls through to the final else and yields a null player.
                if (result.errorCode == ResultAPI.SUCCESS && providerInfo != null) {
                    // Example: the stored providerUserId is "A" and the device reports "B". They
                    // differ, so a conflict lookup starts. If both were "A", the branch at the end
                    // returns the player unchanged.
                    if (currentProviderInfo.providerUserId != providerInfo.providerUserId) {
                        val conflictResult = ResultAPI(ResultAPI.CONFLICT_PLAYER, ResultAPI.Code.AuthV4ConflictPlayer)
                        // 1. Get providerUid Info
                        AuthV4Network.getIdpUid(playerInfo, providerType, providerInfo.providerUserId,
                                fun(result: ResultAPI, getIdpUid: GetIdpUid, deviceProviderMapIdUid: HashMap<String, Long>) {
                                    if (result.isSuccess) {
                                        // Add conflict player info
                                        conflictProviderType = providerType
                                        // The map is keyed by the device's providerUserId. If it
                                        // has no entry, no player is created and
                                        // conflictPlayerInfo keeps whatever it held before, while
                                        // the conflict result is still sent.
                                        val pid = deviceProviderMapIdUid[providerInfo.providerUserId]
                                        pid?.let {
                                            val pi = createPlayer(pid, providerInfo)
                                            // The conflicting player is also handed to AuthV4Impl,
                                            // besides being kept in this object's own field.
                                            AuthV4Impl.setRecentConflictPlayerInfo(pi)
                                            conflictPlayerInfo = pi
                                        }
                                        listener.onAuthV4Helper(conflictResult, conflictPlayerInfo)
                                    } else {
                                        listener.onAuthV4Helper(result, null)
                                    }

                                }
                        )
                    } else {
                        // Not conflicted player.
                        listener.onAuthV4Helper(result, playerInfo)
                    }
                } else if (result.errorCode == ResultAPI.CANCELED) {
                    // A cancel and every other failure both end with a null player; only the
                    // result object distinguishes them.
                    listener.onAuthV4Helper(result, null)
                } else {
                    listener.onAuthV4Helper(result, null)
                }
            }
        })
    }

    /**
     * Keeps the current player by asking AuthV4Impl to resolve the conflict, then clears the
     * stored conflict and returns the current in-memory player.
     */
    private fun internalResolveConflict(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.d("[$TAG] internalResolveConflict()")

        AuthV4Impl.resolveConflict(object : AuthV4.AuthV4ResolveConflictListener {
            override fun onAuthV4ResolveConflict(result: ResultAPI) {
                if (result.isSuccess) {
                    // A successful resolve is reported to the caller with the CANCELED error code
                    // and the AuthV4PlayerResolved code, not as a plain success.
                    val resolvedSuccess = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4PlayerResolved)
                    cleanUpConflictInfo()
                    val playerInfo = currentPlayer()
                    listener.onAuthV4Helper(resolvedSuccess, playerInfo)
                } else {
                    listener.onAuthV4Helper(result, null)
                }
            }
        })
    }

    private fun internalSwitchAccount(conflictPlayerId: Long, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.d("[$TAG] internalSwitchAccount()")

        // Signs in as the conflicting player id; on success the conflict is cleared and the new
        // player is reported with PLAYER_CHANGE.
        AuthV4Impl.selectConflict(conflictPlayerId, object : AuthV4.AuthV4SignInListener {
            override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                if (result.isSuccess) {
                    cleanUpConflictInfo()

                    val switchSuccess = ResultAPI(ResultAPI.PLAYER_CHANGE, ResultAPI.Code.AuthV4PlayerChange)
                    listener.onAuthV4Helper(switchSuccess, playerInfo)
                } else {
                    listener.onAuthV4Helper(result, null)
                }
            }
        })
    }

    /**
     * Connects the signed-in player to the given provider. A success or a Google login cancel
     * returns the player captured before the call. A conflict is stored and the conflicting player
     * is returned. Any other code returns null.
     */
    internal fun internalConnect(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.d("[$TAG] internalConnect() - $providerType")

        // Captured before the asynchronous connect, so the callback reports the player as it was
        // when the connect began.
        val currentPlayer = AuthV4Impl.playerInfo
        AuthV4Impl.connect(providerType, object : AuthV4.AuthV4ConnectListener {
            override fun onAuthV4Connect(result: ResultAPI, conflictPlayer: AuthV4.PlayerInfo?) {
                LoggerImpl.d("[$TAG] internalConnect result : $result")

                when (result.code) {
                    ResultAPI.Code.Success -> {
                        listener.onAuthV4Helper(result, currentPlayer)
                    }
                    ResultAPI.Code.AuthV4GoogleLoginCancel -> {
                        listener.onAuthV4Helper(result, currentPlayer);
                    }
                    ResultAPI.Code.AuthV4ConflictPlayer -> {
                        // Storing the conflict here makes it available to showConflict,
                        // resolveConflict and switchAccount after the caller receives the conflict
                        // result.
                        conflictProviderType = providerType
                        conflictPlayerInfo = conflictPlayer

                        listener.onAuthV4Helper(result, conflictPlayerInfo)
                    }
                    else -> {
                        listener.onAuthV4Helper(result, null)
                    }
                }
            }
        })
    }
    // endregion : [Connect]

    // region : [SignIn]
    private fun signInStatus(): ResultAPI {
        LoggerImpl.d("[$TAG] signInStatus()")
        // The default result is returned unchanged only when setup is done and no player is signed
        // in; signIn proceeds only when this result is not a failure.
        var result = ResultAPI()
        if (!AuthV4Impl.isSetup) {
            LoggerImpl.w("[$TAG] signInStatus - [SignIn] Need AuthV4 setup first")
            result = ResultAPI(ResultAPI.NEED_INITIALIZE,
                ResultAPI.Code.AuthV4NotInitialized, "[SignIn] Need AuthV4 setup first")
            return result
        }

        // An existing in-memory player blocks a second sign-in with INVALID_PARAM and
        // AuthV4AlreadyAuthorized.
        if (currentPlayer() != null) {
            result = ResultAPI(
                ResultAPI.INVALID_PARAM,
                ResultAPI.Code.AuthV4AlreadyAuthorized
            )

            return result
        }

        return result
    }

    /**
     * The public syncAccount passes NONE. signIn and the Play Games account check pass SELECT.
     */
    enum class AuthV4HelperResolveMode {
        NONE,
        SELECT
    }

    private fun syncAccountStatus(providerType: AuthV4.ProviderType): ResultAPI {
        LoggerImpl.d("[$TAG] syncAccountStatus() : $providerType")
        // region : check signed in user
        if (!AuthV4Impl.isSetup) {
            LoggerImpl.w("[$TAG] syncAccountStatus failed - Need AuthV4 setup first")
            return ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized)
        }

        // Only presence is checked here: a missing or non-deserializable stored player gives
        // INVALID_SESSION with AuthV4SigninFirst.
        val persistData = Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)
        val playerInfo = AuthV4.PlayerInfo.deserialize(persistData)
        if (playerInfo == null) {
            LoggerImpl.w("[$TAG] syncAccountStatus failed - User not authorized.")
            return ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4SigninFirst)
        }
        LoggerImpl.d("[$TAG] syncAccountStatus success.")
        return ResultAPI()
        // endregion
    }
    // endregion : [SignIn]

    //region OverrideMethods
    override fun signIn(listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.d("[$TAG] signIn()")

        // The status check runs before the null-listener check, so a failed status with a null
        // listener returns silently.
        val status = signInStatus()
        if (status.isFailure) {
            LoggerImpl.w(status.toString())
            listener?.onAuthV4Helper(status, null)
            return
        }

        if (listener == null) {
            LoggerImpl.w("[$TAG] SignIn - AuthV4HelperInListener is null")
            return
        }

        // The listener is stored before any asynchronous work, so a second signIn that arrives
        // during the flow is rejected.
        if (signInListener == null) {
            // region : [SignIn] signInListener
            signInListener = listener
            // Auto sign-in restores the previous session. If that player is linked to Play Games,
            // a sync checks the device account. A success or a conflict is passed through. Any
            // other sync failure is replaced by a plain success with the current player, so the
            // restored session is still reported as signed in.
            if (AuthV4Impl.isAutoSignIn) { // CASE: [Hive auto sign in]
                AuthV4Impl.signIn(AuthV4.ProviderType.AUTO, object : AuthV4.AuthV4SignInListener {
                    override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                        if (result.isSuccess) {
                            if (getProviderInfo(playerInfo, helperProviderType) != null) {
                                syncAccount(AuthV4.ProviderType.AUTO, AuthV4HelperResolveMode.SELECT, object : AuthV4.Helper.AuthV4HelperListener {
                                    override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                                        if (result.isSuccess || result.code == ResultAPI.Code.AuthV4ConflictPlayer) {
                                            signInResult(result, playerInfo)
                                        } else {
                                            // Example: the restore succeeds but the sync fails,
                                            // say on a network error. The caller still receives a
                                            // default success with the restored player.
                                            signInResult(ResultAPI(), currentPlayer())
                                        }
                                    }
                                })
                            } else {
                                signInResult(result, playerInfo)
                            }
                        } else {
                            // A failed restore goes to the blacklist check with true, which can
                            // fall back to implicit login unless the code is NEED_EXIT.
                            checkBlackListResult(result, true)
                        }
                    }
                })
            } else { // CASE: [Hive ImplicitLogin]
                // With no session to restore, the flow starts at implicit login, whose outcome is
                // also delivered through signInResult.
                implicitLogin()
            }
            // endregion : [SignIn] signInListener
        } else {
            LoggerImpl.w("[$TAG] SignIn - in progress sign-in")

            // The rejected caller is not stored, so only the first listener receives the final
            // sign-in result.
            listener.onAuthV4Helper(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgressSignIn),
                null
            )
        }
    }

    override fun signOut(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.d("[$TAG] signOut()")

        internalSignOut(object : AuthV4.Helper.AuthV4HelperListener {
            override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                // Only the result is forwarded; the player argument is always null.
                listener.onAuthV4Helper(result, null)
            }
        })
    }

    internal fun internalSignOut(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.d("[$TAG] internalSignOut()")

        AuthV4Impl.signOut(object : AuthV4.AuthV4SignOutListener {
            override fun onAuthV4SignOut(result: ResultAPI) {
                listener.onAuthV4Helper(result, null)
            }
        })
    }

    override fun syncAccount(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.d("[$TAG] syncAccount - ProvideType : $providerType")

        // Public callers get NONE; the mode is passed through to the internal overload.
        syncAccount(providerType, AuthV4HelperResolveMode.NONE, listener)
    }

    internal fun syncAccount(providerType: AuthV4.ProviderType, resolveMode: AuthV4HelperResolveMode, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.d("[$TAG] syncAccount - $providerType, $resolveMode")

        // SYNC: 1. Signed in user
        var result = syncAccountStatus(providerType)
        if (result.isFailure) {
            listener.onAuthV4Helper(result, null)
            return
        } // 1. end

        // The provider lookup uses the in-memory player, while the status check above used the
        // serialized copy.
        val currentPlayerInfo = AuthV4Impl.playerInfo
        // SYNC: 2. specify provider type
        var specifyProviderType = providerType
        // Example: AUTO becomes GOOGLE_PLAY_GAMES through helperProviderType, while an explicit
        // type such as GOOGLE_PLAY_GAMES is used as given.
        if (providerType == AuthV4.ProviderType.AUTO) {
            specifyProviderType = helperProviderType
        } // 2. end

        // SYNC: 3. Get provider info
        val currentInfo = getProviderInfo(currentPlayerInfo, specifyProviderType)
        // The sync needs a player that already has an entry for the provider. Otherwise
        // NOT_SUPPORTED is returned along with the current player, which may be non-null.
        if (currentInfo != null && currentPlayerInfo != null) { // 3.1. current non-guest
            // SYNC: listener define
            val retryListener = object : AuthV4.Helper.AuthV4HelperListener {
                override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                    // Both branches forward the same way, so a conflict result and every other
                    // result reach the caller unchanged.
                    val code: ResultAPI.Code = result.code
                    when (code) {
                        ResultAPI.Code.AuthV4ConflictPlayer -> {
                            listener.onAuthV4Helper(result, playerInfo)
                        }
                        else -> {
                            listener.onAuthV4Helper(result, playerInfo)
                        }
                    }
                }
            } // SYNC: retry listener /

            // SYNC: 5. check provider
            checkProvider(specifyProviderType, currentInfo, currentPlayerInfo, retryListener)
        } else {
            // SYNC: connected provider not found
            listener.onAuthV4Helper(
                ResultAPI(
                    ResultAPI.NOT_SUPPORTED,
                    ResultAPI.Code.AuthV4NotSupportedProviderType,
                    "Connected provider not found"
                ),
                currentPlayerInfo
            )
        }
    }

    override fun connect(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.d("[$TAG] connect()")

        // Only one connect may be pending at a time; a busy connect is answered with the sign-in
        // in-progress code, and that listener is not stored.
        if (connectListener == null) {

            connectListener = listener
            internalConnect(providerType, object : AuthV4.Helper.AuthV4HelperListener {
                override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                    // Routing through connectResult clears connectListener after delivery, so the
                    // next connect can start.
                    connectResult(result, playerInfo)
                }
            })
        } else {
            listener.onAuthV4Helper(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgressSignIn),
                null
            )
        }
    }

    override fun disconnect(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.d("[$TAG] disconnect()")

        AuthV4Impl.disconnect(providerType, object : AuthV4.AuthV4DisconnectListener {
            override fun onAuthV4Disconnect(result: ResultAPI) {
                // The disconnect result is forwarded with a null player.
                listener.onAuthV4Helper(result, null)
            }

        })
    }

    override fun showConflict(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.d("[$TAG] showConflict()")

        val provider: AuthV4.ProviderType? = conflictProviderType
        // region : current device is conflicted
        if (this.hasConflict() && provider != null) {
            if (isInProgressConflict) {
                LoggerImpl.w("[$TAG] showConflict is in progress.")
                return
            }

            // Set before launching, so the guard holds across the asynchronous activity start.
            isInProgressConflict = true
            // The conflict screen is hosted in a launched activity whose lifecycle callbacks
            // build, recreate and dismiss the view.
            HiveUiActivity.launch(HiveActivity.getRecentActivity(), object : OnActivityLifecycle() {
                // region inner field
                lateinit var conflictView: AuthV4HelperConflictView
                // endregion

                // region inner methods
                private fun createDialog(activity: Activity): AuthV4HelperConflictView {
                    // Tells the view whether the current player is a guest; with no current player
                    // it is treated as not a guest.
                    val isGuset = AuthV4Impl.playerInfo?.isGuest ?: false

                    return AuthV4HelperConflictView(activity, provider, isGuset, object : AuthV4.Helper.AuthV4HelperListener {
                        override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                            isInProgressConflict = false

                            // A success from the view means keeping the current player, which is
                            // the resolve path; any other result switches to the conflicting
                            // player. The activity finishes immediately, and the outcome reaches
                            // the caller asynchronously.
                            if (result.isSuccess) {
                                resolveConflict(object : AuthV4.Helper.AuthV4HelperListener {
                                    override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                                        listener.onAuthV4Helper(result, playerInfo)
                                    }
                                })
                            } else {
                                switchAccount(object : AuthV4.Helper.AuthV4HelperListener {
                                    override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                                        listener.onAuthV4Helper(result, playerInfo)
                                    }
                                })
                            }

                            activity.finish()
                        }
                    })
                }
                // endregion

                override fun onBackPressed(): Boolean {
                    // Back handling is decided by the view.
                    return conflictView.onBackPressed()
                }

                override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
                    // Recreating rebuilds the content through onCreate, which creates a fresh view
                    // for the new configuration.
                    activity.recreate()
                }

                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)
                    // Assigned before use because onBackPressed and onDestroy read this lateinit
                    // field.
                    conflictView = createDialog(activity)

                    activity.setContentView(conflictView.getView())
                }

                override fun onDestroy(activity: Activity) {
                    // The view is dismissed here only when the activity is destroyed without
                    // finish() and not for recreation, so a normal choice or a rotation does not
                    // dismiss it.
                    if (!isCalledFinish && !isRecreated) {
                        conflictView.dismiss(false)
                    }

                    super.onDestroy(activity)
                }
            })
        } else {
            // region : unconflicted
            listener.onAuthV4Helper(
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "Not conflicted."),
                null
            )
            // endregion
        }
    }

    override fun showConflict(conflictData: AuthV4.Helper.ConflictSingleViewInfo, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.d("[$TAG] showConflict() ConflictSingleViewInfo : $conflictData")

        val conflicted: AuthV4.PlayerInfo? = conflictPlayerInfo
        // This variant uses a caller-supplied single-view layout and needs only the conflicting
        // player, not the provider type.
        if (hasConflict() && conflicted != null) {
            // region : current device is conflicted
            if (conflictData.getPlayerData()["player_id"] == null || conflictData.getPlayerData()["player_id"] == "") {
                conflictData.getPlayerData()["player_id"] = conflicted.playerId
            }

            // The caller's player-data map, now holding player_id, drives the selection UI.
            AuthV4Impl.showConflictSelection(null, conflictData.getPlayerData(), object : AuthV4.AuthV4SignInListener {
                override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                    // The conflict info is cleared only on success, so a failed selection can be retried.
                    if (result.isSuccess) cleanUpConflictInfo()

                    // A success is reported as PLAYER_CHANGE with the selected player; a failure
                    // passes through with whatever player info AuthV4Impl supplied.
                    if (result.isSuccess) {
                        val switchedAccount = ResultAPI(ResultAPI.PLAYER_CHANGE, ResultAPI.Code.AuthV4PlayerChange)
                        listener.onAuthV4Helper(switchedAccount, playerInfo)
                    } else {
                        listener.onAuthV4Helper(result, playerInfo)
                    }
                }

            })
            // endregion
        } else {
            // region : unconflicted
            listener.onAuthV4Helper(
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "Not conflicted."),
                null
            )
            // endregion
        }
    }

    override fun resolveConflict(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.d("[$TAG] resolveConflict()")

        // region : current device is conflicted
        if (this.hasConflict()) {
            // Resolving means keeping the current player; without a recorded conflict the request
            // is rejected with AuthV4InvalidConflictInfo.
            internalResolveConflict(listener)
        } else {
            // endregion
            // region : unconflicted
            listener.onAuthV4Helper(
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "Not conflicted."),
                null
            )
            // endregion
        }
    }

    override fun switchAccount(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.d("[$TAG] switchAccount()")

        val conflict = conflictPlayerInfo
        // The switch targets the recorded conflicting player's id; a missing conflict or id is
        // rejected as not conflicted.
        val conflicted: Long? = conflict?.playerId
        // region : current device is conflicted
        if (hasConflict() && conflicted != null) {
            internalSwitchAccount(conflicted, listener)
            // endregion
        } else {
            // region : unconflicted
            listener.onAuthV4Helper(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthV4InvalidConflictInfo,
                    "Not conflicted."
                ),
                null
            )
            // endregion
        }
    }

    override fun playerDelete(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.d("[$TAG] playerDelete()")

        // Deletion reports through a sign-out listener; only its result is forwarded, with a null
        // player.
        AuthV4Impl.playerDelete(object : AuthV4.AuthV4SignOutListener {
            override fun onAuthV4SignOut(result: ResultAPI) {
                listener.onAuthV4Helper(result, null)
            }

        })
    }

    override fun showLeaderboard(listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.d("[$TAG] showAchievements()")

        // The account check may log in to Play Games and then sync or connect the player before
        // the leaderboards are shown. If the check fails, its result and player go to the caller.
        checkGooglePlayGamesAccount(object : AuthV4.Helper.AuthV4HelperListener{
            override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                if (result.isSuccess) {
                    val module = HiveModuleManager.getHiveModule(GooglePlayGames::class.java.name) as? GooglePlayGames
                    module?.showLeaderboards(fun(showLeaderboardsResult: ResultAPI) {
                        // Sign out when the Google account has been logged out
                        if (showLeaderboardsResult.code == ResultAPI.Code.AuthV4GoogleLogout) {
                            // When the module reports a logout, the local session is signed out
                            // first and the module's result is reported after that, with the
                            // sign-out result dropped.
                            internalSignOut(object : AuthV4.Helper.AuthV4HelperListener {
                                override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                                    listener?.onAuthV4Helper(showLeaderboardsResult, null)
                                }
                            })
                        } else {
                            listener?.onAuthV4Helper(showLeaderboardsResult, null)
                        }
                    })
                } else {
                    // A failed account check is forwarded with its player info, which may be a
                    // conflicting player.
                    listener?.onAuthV4Helper(result, playerInfo)
                }
            }
        })
    }

    override fun showAchievements(listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.d("[$TAG] showAchievements()")

        // Same sequence as showLeaderboard: account check, then the module's achievements screen,
        // with a local sign-out when the module reports a logout.
        checkGooglePlayGamesAccount(object : AuthV4.Helper.AuthV4HelperListener{
            override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                if (result.isSuccess) {
                    val module = HiveModuleManager.getHiveModule(GooglePlayGames::class.java.name) as? GooglePlayGames
                    module?.showAchievements(fun(showAchievementsResult: ResultAPI) {
                        // Sign out when the Google account has been logged out
                        if (showAchievementsResult.code == ResultAPI.Code.AuthV4GoogleLogout) {
                            internalSignOut(object : AuthV4.Helper.AuthV4HelperListener {
                                override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                                    // The caller gets the logout result only after the local
                                    // sign-out has completed.
                                    listener?.onAuthV4Helper(showAchievementsResult, null)
                                }
                            })
                        } else {
                            listener?.onAuthV4Helper(showAchievementsResult, null)
                        }
                    })
                } else {
                    listener?.onAuthV4Helper(result, playerInfo)
                }
            }
        })
    }

    override fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.d("[$TAG] leaderboardsSubmitScore() - $leaderboardId ($score)")

        // Unlike the show calls, score submission skips the account check; with a null listener
        // the module receives a null callback.
        if (listener == null) {
            val module = HiveModuleManager.getHiveModule(GooglePlayGames::class.java.name) as? GooglePlayGames
            module?.leaderboardsSubmitScore(leaderboardId, score, null)
        } else {
            val module = HiveModuleManager.getHiveModule(GooglePlayGames::class.java.name) as? GooglePlayGames
            // The module's result is wrapped into a helper callback with a null player.
            module?.leaderboardsSubmitScore(leaderboardId, score, fun (apiResult: ResultAPI) {
                listener.onAuthV4Helper(apiResult, null)
            })
        }
    }

    override fun achievementsReveal(achievementId: String, listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.d("[$TAG] achievementsReveal() - $achievementId")

        // No account check here either; the null-listener case hands the module a null callback.
        if (listener == null) {
            val module = HiveModuleManager.getHiveModule(GooglePlayGames::class.java.name) as? GooglePlayGames
            module?.achievementsReveal(achievementId, null)
        } else {
            val module = HiveModuleManager.getHiveModule(GooglePlayGames::class.java.name) as? GooglePlayGames
            module?.achievementsReveal(achievementId, fun (apiResult: ResultAPI) {
                listener.onAuthV4Helper(apiResult, null)
            })
        }
    }

    override fun achievementsUnlock(achievementId: String, listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.d("[$TAG] achievementsUnlock() - $achievementId")

        // Goes straight to the module; a non-null listener gets the module's result with a null
        // player.
        if (listener == null) {
            val module = HiveModuleManager.getHiveModule(GooglePlayGames::class.java.name) as? GooglePlayGames
            module?.achievementsUnlock(achievementId, null)
        } else {
            val module = HiveModuleManager.getHiveModule(GooglePlayGames::class.java.name) as? GooglePlayGames
            module?.achievementsUnlock(achievementId, fun (apiResult: ResultAPI) {
                listener.onAuthV4Helper(apiResult, null)
            })
        }
    }

    override fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.d("[$TAG] achievementsIncrement() - $incrementalAchievementId ($value)")

        // The increment value is passed to the module as given; no account check runs first.
        if (listener == null) {
            val module = HiveModuleManager.getHiveModule(GooglePlayGames::class.java.name) as? GooglePlayGames
            module?.achievementsIncrement(incrementalAchievementId, value, null)
        } else {
            val module = HiveModuleManager.getHiveModule(GooglePlayGames::class.java.name) as? GooglePlayGames
            module?.achievementsIncrement(incrementalAchievementId, value, fun (apiResult: ResultAPI) {
                listener.onAuthV4Helper(apiResult, null)
            })
        }
    }

    //endregion OverrideMethods
}
