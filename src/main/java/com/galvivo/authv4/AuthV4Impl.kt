/*
 * Runs the AuthV4 account layer as one shared singleton: the setup steps (provision integration,
 * blocked country, IDP list, maintenance, agreement), sign-in by saved player, guest, provider or
 * auth key, connect and disconnect, conflict handling, sign-out, and the screens for profile,
 * inquiry, terms and sign-in. State lives in mutable fields that many methods share, chiefly
 * isSetup, playerInfo, isInProgressSign and recentConflictPlayerInfo, with lasting values kept
 * under AuthV4Keys in Property.INSTANCE. Most public entry points check, in order, the listener,
 * isSetup, isInProgressSign and the signed-in player, then hand off to AuthV4Network or a provider
 * adapter with a callback object. Those callbacks come back through onSignInFinish,
 * onConnectFinish, onDisconnectFinish or onSignOutFinish, which post the result to the main
 * looper. Setup has to finish successfully, which sets isSetup in onSetupFinish, before these
 * entry points do more than report NEED_INITIALIZE.
 */
package com.galvivo.authv4

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.widget.Toast
import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4CheckProviderListener
import com.galvivo.AuthV4.AuthV4ConnectListener
import com.galvivo.AuthV4.AuthV4DisconnectListener
import com.galvivo.AuthV4.AuthV4GetProfileListener
import com.galvivo.AuthV4.AuthV4MaintenanceInfo
import com.galvivo.AuthV4.AuthV4ProviderFriendsListener
import com.galvivo.AuthV4.AuthV4ShowProfileListener
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.AuthV4SignOutListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProfileInfo
import com.galvivo.AuthV4.ProviderInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.AuthV4.TAG
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.Permission
import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.auth.MaintenanceDialog.MaintenanceExtraButton
import com.galvivo.authv4.appupdate.AppUpdate
import com.galvivo.authv4.recaptcha.Recaptcha
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.DataModel
import com.galvivo.base.EmulatorDetector
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.core.StringUtil
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.module.interfaces.authv4.DeviceManagement
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.module.interfaces.authv4.RealNameVerification
import com.galvivo.module.interfaces.authv4.IdentityVerification
import com.galvivo.module.interfaces.authv4.AdultConfirm
import com.galvivo.authv4.agegate.AgeGateCheck
import com.galvivo.compliance.AgeRange
import com.galvivo.permission.PermissionImpl
import com.galvivo.protocol.authv4.Idp
import com.galvivo.protocol.provision.GetAgreement
import com.galvivo.protocol.provision.Integration
import com.galvivo.protocol.provision.MetadataInitInteraction
import com.galvivo.push.PushImpl
import com.galvivo.social.HiveGraph
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import kotlin.Triple
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject

object AuthV4Impl : HiveAuthV4 {

    const val AUTHV4_AGREEMENT_ACTION = "com.galvivo.authv4.AUTHV4_AGREEMENT"

    /**
     * Becomes true when onSetupFinish gets a successful result; until then most entry points
     * answer NEED_INITIALIZE/AuthV4NotInitialized and getAccountV4 returns an account with every
     * id null.
     */
    internal var isSetup = false
    /**
     * The signed-in player, null when signed out. Writes through setPlayerInfo keep
     * HiveLifecycle's account in step, and both signOut and memoryReset clear it that way. Entry
     * points copy it into a local before checking it, so a later change in another thread does not
     * affect the checks they have already made.
     */
    @set:JvmName("setPlayerInfoValue") // setPlayerInfo(...) below also refreshes the lifecycle account
    internal var playerInfo: AuthV4.PlayerInfo? = null
    /**
     * Receives the setup outcome that onSetupFail and onSetupFinish post to the main looper; while
     * it is null those results are dropped.
     */
    internal var internalAuthV4SetupListener: AuthV4.AuthV4SetupListener? = null
    internal var isInProgressSetup = false
    /**
     * One isInProgressSign flag guards sign-in, auth-key sign-in, sign-out, connect and disconnect
     * alike, so only one of them can run at a time.
     */
    internal var isInProgressSign = false
    /**
     * Set by showTerms just before it opens the terms page; while it is true, further showTerms
     * calls get IN_PROGRESS at once and open nothing.
     */
    internal var isInProgressTerms = false
    /**
     * Stored by both setCheckProviderListener, which also accepts null and so clears it, and
     * setProviderChangedListener, which ignores null.
     */
    internal var checkProviderListener: AuthV4.AuthV4CheckProviderListener? = null
    /**
     * True after a successful setup that found a cached player, and after each successful sign-in;
     * onSignOutFinish and memoryReset set it back to false.
     */
    internal var isAutoSignIn = false
    /**
     * The other player that already holds the provider found in a conflict. resolveConflict and
     * selectConflict refuse it when it is null or a guest, and showConflictSelection refuses it
     * when it is null. A conflict switch, resolveConflict without an adapter, and memoryReset
     * clear it.
     */
    internal var recentConflictPlayerInfo: AuthV4.PlayerInfo? = null

    /**
     * When this is non-blank, conflict handling reads the conflict player's customProviderInfoData
     * instead of providerInfoData, and a conflict switch signs in again with this key rather than
     * with a provider.
     */
    internal var recentCustomSignInAuthKey: String? = null
    /**
     * Last identity returned by showIdentityVerification; it is handed back to the AdultConfirm
     * module on the next call so that call can start from it.
     */
    internal var recentIdentity: IdentityVerification.Identity? = null
    /**
     * Provider types from the setup IDP-list step. processGetIDPList replaces it only on success,
     * getIdpList returns this same list object, and when it is empty and no cached player exists,
     * processSignInType reports AuthV4InvalidResponseData.
     */
    internal var idpList: ArrayList<AuthV4.ProviderType> = ArrayList()
    /**
     * Every listener callback is posted through this handler, so callers receive results on the UI
     * thread whatever thread produced them.
     */
    internal val mainLooperHandler = Handler(Looper.getMainLooper())
    /**
     * Each CoroutineScope(defaultDispatcher) or CoroutineScope(ioDispatcher) built in this object
     * takes this shared SupervisorJob as its parent, so one failing launch does not cancel the
     * other launches under the same job.
     */
    internal val defaultDispatcher: CoroutineContext = Dispatchers.Default + SupervisorJob()
    internal val ioDispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()
    /**
     * Used only by setup, so the setup coroutine runs on the default dispatcher under the shared
     * supervisor.
     */
    private val setupScope = CoroutineScope(defaultDispatcher)

    /**
     * Builds a new HiveLifecycle.HiveAccount from the current state; nothing is cached. Before
     * setup every id is null. After setup, vidType is "v4" and the ids come from playerInfo, where
     * uid and uidSession come only from the HIVE provider entry and the stored HIVE_SESSION.
     * Example: a player with id 0 and no HIVE provider gives vid null, the token and did filled
     * in, and uid and uidSession null.
     */
    internal fun getAccountV4(): HiveLifecycle.HiveAccount {
        val account = HiveLifecycle.HiveAccount()
        if (!isSetup) {
            account.vidType = null
            account.vid = null
            account.accessToken = null

            account.uid = null
            account.did = null
            account.uidSession = null
        } else {
            account.vidType = "v4"
            playerInfo?.run list@{
                // Player id 0 counts as no player id, so vid becomes null rather than the text
                // "0".
                account.vid = if(this@list.playerId == 0L) null else this@list.playerId.toString()
                account.accessToken = this@list.playerToken
                account.did = this@list.did
                account.oauthToken = AuthV4Account
                val hiveProvider: AuthV4.ProviderInfo? = this@list.providerInfoData[AuthV4.ProviderType.HIVE]
                // Only the HIVE provider supplies uid; any other connected provider leaves uid
                // null.
                hiveProvider?.run {
                    account.uid = this.providerUserId
                    account.uidSession = Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION)
                }

                // A missing or blank uid also drops uidSession, so a session is never reported
                // without a uid to go with it.
                if (account.uid == null || account.uid!!.isBlank()) {
                    account.uid = null
                    account.uidSession = null
                }

            } ?: run {
                // Setup is done but nobody is signed in: vidType stays "v4" while every id and
                // token is null.
                account.vid = null
                account.accessToken = null
                account.uid = null
                account.did = null
                account.uidSession = null
            }
        }
        return account
    }



    // detect an emulator and report changes to analytics
    internal fun checkEmulator() {
        // Compares the emulator name and cause stored in Property with a fresh detection and sends
        // an analytics log only on a change. None to found stores both values and sends them.
        // Found to none clears both and sends the old name with an empty cause. Same name with a
        // new cause updates and sends the cause. A new name stores and sends both. No detection
        // both times, or the same name and cause, does nothing.
        val prevEmulatorName: String = Property.INSTANCE.getValue("EmulatorDetector", "")
        val prevEmulatorCause: String = Property.INSTANCE.getValue("EmulatorCause", "")
        val recentActivity = HiveActivity.recentActivity
        val detector = EmulatorDetector(recentActivity)
        try {
            val emulatorInfo: EmulatorDetector.Emulator? = detector.checkEmulator()
            emulatorInfo?.let { info: EmulatorDetector.Emulator ->
                if (Configuration.useLog) {
                    // With logging enabled, the cause is copied to the clipboard and the name is
                    // shown as a long toast, both on the main thread, so they can be checked on
                    // the device.
                    Android.runOnMainThread(Runnable {
                        Android.copyToClipboard(
                            recentActivity,
                            "EmulatorDetector",
                            info.cause
                        )
                        Toast.makeText(
                            recentActivity,
                            info.emulatorName,
                            Toast.LENGTH_LONG
                        ).show()
                    })
                }
            }
            // prevEmulatorName is "" when nothing was stored before, thanks to the default in
            // getValue; that empty value is what marks a first detection here.
            if (prevEmulatorName.length == 0 && emulatorInfo != null) {
                Property.INSTANCE.setValue("EmulatorDetector", emulatorInfo.emulatorName)
                Property.INSTANCE.setValue("EmulatorCause", emulatorInfo.cause)
                AnalyticsImpl.sendClientEmulatorBaseDataLog(
                    emulatorInfo.emulatorName,
                    emulatorInfo.cause
                )
            } else if (prevEmulatorName.length > 0 && emulatorInfo == null) {
                // Both stored values end up as "", so a later detection counts as new again and
                // goes through the first branch.
                Property.INSTANCE.setValue("EmulatorCause", "")
                AnalyticsImpl.sendClientEmulatorBaseDataLog(prevEmulatorName, "")
                Property.INSTANCE.setValue("EmulatorDetector", "")
            } else if (prevEmulatorName.length > 0 && emulatorInfo != null) {
                // Same emulator name: only a changed cause is worth a log; an identical cause
                // sends nothing.
                if (prevEmulatorName == emulatorInfo.emulatorName) {
                    if (prevEmulatorCause != emulatorInfo.cause) {
                        Property.INSTANCE.setValue(
                            "EmulatorCause",
                            emulatorInfo.cause
                        )
                        AnalyticsImpl.sendClientEmulatorBaseDataLog(
                            prevEmulatorName,
                            emulatorInfo.cause
                        )
                    }
                } else {
                    Property.INSTANCE.setValue("EmulatorDetector", emulatorInfo.emulatorName)
                    Property.INSTANCE.setValue(
                        "EmulatorCause",
                        emulatorInfo.cause
                    )
                    AnalyticsImpl.sendClientEmulatorBaseDataLog(
                        emulatorInfo.emulatorName,
                        emulatorInfo.cause
                    )
                }
            }
        } catch (e: Exception) {
            // Any failure in detection or storage is printed and swallowed, so the caller never
            // sees an exception from this method.
            e.printStackTrace()
        }
    }

    /**
     * Asks the server for the "GDPR" policy of this player; the given callback is wrapped in
     * GdprPolicyCallback, which receives the response.
     */
    internal fun checkGDPRAgreement(playerInfo: AuthV4.PlayerInfo, callback: () -> Unit) {
        AuthV4Network.getPolicy(playerInfo, "GDPR", GdprPolicyCallback(callback))
    }

    /**
     * Returns, rather than runs, the step for the maintenance entry at index; callers post it to
     * the main looper. When it runs, it starts the app-update flow with the update type derived
     * from that entry and passes the whole list and the index to MaintenanceAppUpdateCallback. The
     * index must be valid for the list, and callers pass 0 only after checking that the list is
     * not empty.
     */
    internal fun createMaintenanceRunnable(
        index: Int,
        maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>,
        listener: MaintenanceDialog.OnDismissListener,
    ): Runnable {
        LoggerImpl.i(AuthV4.TAG, "[Setup : $index. process Maintenance : create Maintenance Runnable]")
        return Runnable {
            AppUpdate.launchAppUpdateFlow(
                AppUpdate.appUpdateType(maintenanceInfoList[index]),
                MaintenanceAppUpdateCallback(maintenanceInfoList, index, listener)
            )
        }
    }

    /**
     * Maps the public maintenance action to the dialog's action type, one constant to one
     * constant.
     */
    private fun getMaintenanceActionType(
        authV4MaintenanceActionType: AuthV4.AuthV4MaintenanceActionType,
    ): MaintenanceDialog.MaintenanceActionType {
        // The when is an expression with no else, so it has to cover every action constant; a new
        // constant will not compile until it is mapped here.
        return when (authV4MaintenanceActionType) {
            AuthV4.AuthV4MaintenanceActionType.UNDEFINED -> MaintenanceDialog.MaintenanceActionType.UNDEFINED
            AuthV4.AuthV4MaintenanceActionType.TIMEOVER -> MaintenanceDialog.MaintenanceActionType.TIMEOVER
            AuthV4.AuthV4MaintenanceActionType.OPEN_URL -> MaintenanceDialog.MaintenanceActionType.OPEN_URL
            AuthV4.AuthV4MaintenanceActionType.EXIT -> MaintenanceDialog.MaintenanceActionType.EXIT
            AuthV4.AuthV4MaintenanceActionType.DONE -> MaintenanceDialog.MaintenanceActionType.DONE
        }
    }

    /**
     * Logs the result as an API callback and reports it to the maintenance listener with no
     * maintenance info; the thread is whatever the caller runs on.
     */
    private fun checkMaintenanceLambda44(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4MaintenanceListener,
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4Maintenance(result, null)
    }

    /**
     * Same report as the maintenance helper above, used for the blacklist check: log, then the
     * listener with null info.
     */
    private fun checkBlacklistLambda45(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4MaintenanceListener,
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4Maintenance(result, null)
    }

    /**
     * Builds the INVALID_SESSION/AuthV4NeedSignIn result from the given message, logs it and
     * reports it with null maintenance info.
     */
    private fun checkBlacklistLambda46(
        _logMsg: String,
        fApiName: String,
        listener: AuthV4.AuthV4MaintenanceListener,
    ) {
        val _result = ResultAPI(ResultAPI.INVALID_SESSION, Code.AuthV4NeedSignIn, _logMsg)
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, _result.toString())
        listener.onAuthV4Maintenance(_result, null)
    }

    /**
     * Logs the result and reports it to the profile listener with a null profile list.
     */
    private fun getProfileLambda23(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4GetProfileListener,
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4GetProfile(result, null)
    }

    /**
     * Same as the profile helper above: log the result, then report it with no profiles.
     */
    private fun getProfileLambda24(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4GetProfileListener,
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4GetProfile(result, null)
    }

    /**
     * Same as the profile helpers above: log the result, then report it with no profiles.
     */
    private fun getProfileLambda25(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4GetProfileListener,
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4GetProfile(result, null)
    }

    /**
     * Logs the result and reports it to the friends listener for this provider type with a null id
     * map.
     */
    private fun getProviderFriendsListLambda47(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ProviderFriendsListener,
        providerType: AuthV4.ProviderType,
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onGetProviderFriendsList(result, providerType, null)
    }

    /**
     * Same friends-list report: log the result, then a null map for the provider type.
     */
    private fun getProviderFriendsListLambda48(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ProviderFriendsListener,
        providerType: AuthV4.ProviderType,
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onGetProviderFriendsList(result, providerType, null)
    }

    /**
     * Same friends-list report: log the result, then a null map for the provider type.
     */
    private fun getProviderFriendsListLambda49(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ProviderFriendsListener,
        providerType: AuthV4.ProviderType,
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onGetProviderFriendsList(result, providerType, null)
    }

    /**
     * Worker body for getProviderFriendsList, run on its own Thread because it blocks. It waits
     * for the provider's friend uids, then asks the server for the player id of each uid one
     * request at a time and collects the answers in map. When every answer has counted down latch,
     * it reports success with the map. Example: 3 uids give a latch of 3 and three requests, each
     * started only after the previous loop latch was released.
     */
    private fun getProviderFriendsListLambda50(
        getProviderFriendsListLatch: CountDownLatch,
        mUids: Ref.ObjectRef<ArrayList<String>>,
        info: AuthV4.PlayerInfo,
        providerType: AuthV4.ProviderType,
        listener: AuthV4.AuthV4ProviderFriendsListener,
        fApiName: String,
    ) {
        // awaitObject Game's Profiles
        try {
            LoggerImpl.w(AuthV4.TAG, " Wait Get Profiles..")
            // Blocks with no timeout until ProviderFriendsUidListener counts this latch down.
            getProviderFriendsListLatch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        // No friend uids: the method returns here without calling the listener.
        if (mUids.element.isEmpty()) {
            LoggerImpl.w(AuthV4.TAG, " Get Profile mUids is empty")
            return
        }
        // Filled by ProviderFriendsListIdpCallback, keyed by uid and holding player ids, and
        // handed to the listener as it stands once the final wait ends.
        val map = HashMap<String, Long>()
        // Counts one per uid, so the final await ends only after every getIdpUid callback has
        // counted down.
        val latch = CountDownLatch(mUids.element.size)
        // The loop latch sits on AuthV4Network.GetIdpUidCountDown so code outside this method can
        // release it; a new one-count latch is installed before the first request and again after
        // each wait.
        AuthV4Network.GetIdpUidCountDown.loopLatch = CountDownLatch(1)
        for (i in 0 until mUids.element.size) {
            LoggerImpl.iL(AuthV4.TAG, " RUN Intenal playerGetIdpUid $i")
            LoggerImpl.iR(AuthV4.TAG, " RUN Intenal playerGetIdpUid")
            // Each request carries the signed-in player, the provider type and one friend uid; the
            // callback shares map and latch with the final wait.
            AuthV4Network.getIdpUid(
                info,
                providerType,
                mUids.element[i],
                ProviderFriendsListIdpCallback(map, fApiName, latch))
            try {
                // Waiting here keeps only one getIdpUid request in flight at a time.
                val loopCountDown = AuthV4Network.GetIdpUidCountDown.loopLatch
                loopCountDown?.await()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            if (i < mUids.element.size) {
                AuthV4Network.GetIdpUidCountDown.loopLatch = CountDownLatch(1)
            }
        }
        try {
            LoggerImpl.w(AuthV4.TAG, " playerGetIdpUid aWait Global? Latch ")
            // Waits until every per-uid callback has counted down before the map is reported.
            latch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        // Reported with a default ResultAPI and directly on this worker thread, not posted to the
        // main looper.
        listener.onGetProviderFriendsList(ResultAPI(), providerType, map)
    }

    /**
     * Sends the connect request for the provider to the server; InternalConnectCallback keeps the
     * player, adapter, API name and listener for the response.
     */
    internal fun internalConnect(
        localPlayerInfo: AuthV4.PlayerInfo,
        signInProvider: AuthV4ProviderAdapter,
        fApiName: String,
        listener: AuthV4.AuthV4ConnectListener,
    ) {
        LoggerImpl.i(AuthV4.TAG, "[internalConnect]")
        AuthV4Network.connect(
            localPlayerInfo,
            signInProvider,
            InternalConnectCallback(localPlayerInfo, signInProvider, fApiName, listener)
        )
    }

    /**
     * Auth-key form of connect, reached from connectWithAuthKey after isInProgressSign has been
     * set; InternalCustomConnectCallback handles the response.
     */
    private fun internalCustomConnect(
        localPlayerInfo: AuthV4.PlayerInfo,
        authKey: String,
        fApiName: String,
        listener: AuthV4.AuthV4ConnectListener,
    ) {
        LoggerImpl.i(AuthV4.TAG, "[internalCustomConnect]")
        AuthV4Network.customAuthConnect(
            localPlayerInfo,
            authKey,
            InternalCustomConnectCallback(localPlayerInfo, fApiName, listener)
        )
    }

    /**
     * Signs in with a custom auth key. player is passed to the server unchanged, and a conflict
     * switch passes "". The listener may be null.
     */
    internal fun internalCustomSignInProvider(
        authKey: String,
        player: String,
        fApiName: String,
        listener: AuthV4.AuthV4SignInListener?,
    ) {
        LoggerImpl.i(AuthV4.TAG, "internalCustomSignInProvider")
        AuthV4Network.customAuthSignInIdp(
            authKey,
            player,
            InternalCustomSignInCallback(fApiName, listener))
    }

    /**
     * Bind case of a conflict: the current player keeps its id and takes over the conflicting
     * provider. selectIdp gets the current player, the conflict player and the provider, and
     * InternalSelectConflictBindCallback handles the answer.
     */
    private fun internalSelectConflictBind(
        localPlayerInfo: AuthV4.PlayerInfo,
        localRecentConflictPlayerInfo: AuthV4.PlayerInfo,
        conflictProviderInfo: AuthV4.ProviderInfo,
        fApiName: String,
        listener: AuthV4.AuthV4SignInListener?,
    ) {
        LoggerImpl.i(AuthV4.TAG, "internalSelectConflictBind")
        AuthV4Network.selectIdp(
            localPlayerInfo,
            localRecentConflictPlayerInfo,
            conflictProviderInfo, InternalSelectConflictBindCallback(conflictProviderInfo, fApiName, listener))
    }

    /**
     * Switch case of a conflict: the current player is dropped and sign-in runs again as the
     * conflicting account. isInProgressSign stays set from selectConflict until the sign-in
     * reaches onSignInFinish.
     */
    private fun internalSelectConflictSwitch(
        localPlayerInfo: AuthV4.PlayerInfo,
        conflictProviderInfo: AuthV4.ProviderInfo,
        customSignInAuthKey: String?,
        fApiName: String,
        listener: AuthV4.AuthV4SignInListener?,
    ) {
        LoggerImpl.i(AuthV4.TAG, "internalSelectConflictSwitch")

        // Logs out every provider of the local player except the conflicting one.
        // SelectConflictSwitchLogoutListener ignores the outcome, so sign-in starts without waiting for
        // these logouts.
        for (existProviderType in localPlayerInfo.providerInfoData.keys) {
            // The conflicting provider is skipped because the sign-in below uses it.
            if (existProviderType == conflictProviderInfo.providerType) {
                continue
            }
            AuthV4ProviderAdapter.getInstance(existProviderType)?.logout(SelectConflictSwitchLogoutListener())
        }
        // Conflict state is cleared before signing in again, so a later resolveConflict or
        // selectConflict finds no pending conflict.
        recentConflictPlayerInfo = null
        recentCustomSignInAuthKey = null
        // A non-blank auth key means the conflict came from a custom sign-in, so the same key is
        // used again; otherwise the conflicting provider type logs in anew.
        if (customSignInAuthKey != null && !customSignInAuthKey.isBlank()) {
            internalCustomSignInProvider(customSignInAuthKey, "", fApiName, listener)
        } else {
            signInProvider(fApiName, conflictProviderInfo.providerType, listener)
        }
    }

    // region Inquiry API
    internal fun internalShowChatbotInquiry(
        fApiName: String,
        additionalInfo: String,
        listener: AuthV4.AuthV4ShowChatbotInquiryListener
    ) {
        // If a member session is stored, it is added to HiveGraph's default data under
        // "peppermint" before the screen opens; with no session the default data is left as it
        // was.
        Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)?.also { session: String ->
            HiveGraph.addDefaultData("peppermint", session)
        }

        // Opens the chatbot inquiry screen over the recent activity; ChatbotInquiryLifecycle
        // receives the additional info, the API name and the listener, and is where the result is
        // reported.
        HiveUiActivity.launch(HiveActivity.recentActivity, Intent().apply {
            putExtra("hive_ui_clear_background", true)
        }, ChatbotInquiryLifecycle(additionalInfo, fApiName, listener))
    }

    /**
     * Opens the inquiry screen the same way as the chatbot one, adding the stored member session
     * first when there is one.
     */
    internal fun internalShowInquiry(
        fApiName: String,
        listener: AuthV4.AuthV4ShowInquiryListener
    ) {
        Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)?.also { session: String ->
            HiveGraph.addDefaultData("peppermint", session)
        }

        HiveUiActivity.launch(HiveActivity.recentActivity, Intent().apply {
            putExtra("hive_ui_clear_background", true)
        }, InquiryLifecycle(fApiName, listener))
    }

    /**
     * Opens the user's own inquiry list the same way, adding the stored member session first when
     * there is one.
     */
    internal fun internalShowMyInquiry(
        fApiName: String,
        listener: AuthV4.AuthV4ShowMyInquiryListener
    ) {
        Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)?.also { session: String ->
            HiveGraph.addDefaultData("peppermint", session)
        }

        HiveUiActivity.launch(HiveActivity.recentActivity, Intent().apply {
            putExtra("hive_ui_clear_background", true)
        }, MyInquiryLifecycle(fApiName, listener))
    }
    // endregion

    internal fun internalShowProfile(
        fApiName: String,
        activity: Activity,
        playerInfo: PlayerInfo,
        targetPlayerId: Long,
        listener: AuthV4ShowProfileListener
    ) {
        // Builds the JSON post body for the profile screen from app, device and player data and
        // opens the screen for targetPlayerId. A failure while building the body is posted as
        // INVALID_PARAM/AuthV4JsonException and no screen opens.
        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
        // Null for a player without a HIVE provider; org.json's put with a null value removes the
        // key, so user_id is then simply left out of the body.
        val hiveId = playerInfo.providerInfoData[ProviderType.HIVE]?.providerUserId
        val sessionKey = Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION)

        // Key names come from HiveKeys; is_ingame is always "Y" here.
        val postJson = JSONObject()
        try {
            postJson.put(HiveKeys.KEY_appid, ConfigurationImpl.getAppId())
            postJson.put(HiveKeys.KEY_did, did)
            postJson.put(HiveKeys.KEY_sdk_version, "4.22.0.4")
            postJson.put(HiveKeys.KEY_os_version, Android.getOSVersion())
            postJson.put(HiveKeys.KEY_os_api_level, Android.getOSVersionCode().toString())
            postJson.put(HiveKeys.KEY_os, Platform.getPlatform())
            postJson.put(HiveKeys.KEY_device_model, Android.getDeviceModel())
            postJson.put(HiveKeys.KEY_country, Android.getCountry())
            postJson.put(HiveKeys.KEY_game_language, ConfigurationImpl.getHiveLanguage())
            postJson.put(HiveKeys.KEY_player_id, playerInfo.playerId)
            postJson.put(HiveKeys.KEY_authorization, playerInfo.playerToken)
            postJson.put(HiveKeys.KEY_user_id, hiveId)
            postJson.put(HiveKeys.KEY_session_key, sessionKey)
            postJson.put(HiveKeys.KEY_is_ingame, "Y")
            postJson.put(HiveKeys.KEY_is_gpg_emulator, Android.isGPGEmulator())
        } catch (e: Exception) {
            // Reached only if a put throws; the error goes to the listener through the main
            // looper.
            val msg = "[showProfile] invalid post data. $e"
            LoggerImpl.w(TAG, msg)
            val resultAPI = ResultAPI(
                ResultAPI.INVALID_PARAM,
                ResultAPI.Code.AuthV4JsonException,
                msg
            )
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(TAG, fApiName, resultAPI.toString())
                listener.onAuthV4ShowProfile(resultAPI)
            }
            return
        }

        // The body travels to ProfileLifecycle as a string together with the target player id and
        // the signed-in player.
        val urlPostData = postJson.toString()

        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", true) // ui 를 띄우기 전에 white background 로 깜빡임이 없도록 처리

        HiveUiActivity.launch(activity, intent, ProfileLifecycle(targetPlayerId, urlPostData, playerInfo, fApiName, listener))
    }

    /**
     * Guest sign-in. When the app metadata sets is_recaptcha to "1", a token is required: without
     * one, the in-progress flag is cleared and DEVELOPER_ERROR is reported directly on the
     * caller's thread. Otherwise the request runs on the IO dispatcher with the token, or "" when
     * there is none.
     */
    internal fun internalSignInGuest(
        fApiName: String,
        recaptchaToken: String?,
        listener: AuthV4SignInListener?
    ) {
        LoggerImpl.i(TAG, "internalSignInGuest")
        val metaData = com.galvivo.core.Configuration.metaData
        // opt returns whatever type the metadata holds, and the safe cast accepts only a String.
        // Example: a numeric 1 casts to null, so the token check is skipped.
        if (metaData != null) {
            // a recaptcha token is required when the app is configured for it
            if ((metaData.opt("is_recaptcha") as? String) == "1" && recaptchaToken.isNullOrEmpty()) {
                // The flag has to be cleared here because this early exit does not pass through
                // onSignInFinish.
                isInProgressSign = false
                listener?.onAuthV4SignIn(
                    ResultAPI(
                        ResultAPI.DEVELOPER_ERROR,
                        ResultAPI.Code.CommonLibraryMissing,
                        "HiveRecaptcha"
                    ),
                    null
                )
                return
            }
        }
        // signInRequest is called inside a coroutine on the IO dispatcher, so the network step
        // stays off the caller's thread.
        CoroutineScope(ioDispatcher).launch {
            signInRequest(recaptchaToken ?: "") { result, signIn, signedInPlayerInfo, refreshToken ->
                if (signedInPlayerInfo != null && refreshToken != null) AuthV4Account.writeToken(signedInPlayerInfo.accessToken, refreshToken)
                // Tokens are written first, and only when both a player and a refresh token came
                // back; SignInGuestCallback then receives the raw result.
                SignInGuestCallback(fApiName, listener)(result, signIn, signedInPlayerInfo)
            }
        }
    }

    /**
     * AUTO sign-in with the player saved in PLAYER_INFO_SERIALIZE. A saved value that cannot be
     * deserialized is erased and reported as INVALID_PARAM/AuthV4InvalidSavedPlayerInfo through
     * onSignInFinish, which clears the in-progress flag.
     */
    private fun internalSignInPlayer(fApiName: String, listener: AuthV4SignInListener?) {
        LoggerImpl.i(TAG, "internalSignInPlayer")
        val savedPlayerInfo =
            PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE))
        if (savedPlayerInfo == null) {
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, "")
            Property.INSTANCE.writeProperties()
            onSignInFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthV4InvalidSavedPlayerInfo,
                    "invalid param (not exist saved player info."
                ),
                null,
                fApiName,
                listener
            )
            return
        }
        // signInPlayer runs on the IO dispatcher. A refresh token, when present, is written before
        // InternalSignInPlayerCallback runs, and a null result is replaced by a default ResultAPI.
        CoroutineScope(ioDispatcher).launch {
            signInPlayer(savedPlayerInfo) { result, signInPlayer, signedInPlayerInfo, refreshToken ->
                if (refreshToken != null) AuthV4Account.writeToken(signedInPlayerInfo.accessToken, refreshToken)
                InternalSignInPlayerCallback(savedPlayerInfo, fApiName, listener)(result ?: ResultAPI(), signInPlayer, signedInPlayerInfo)
            }
        }
    }

    /**
     * Sends the sign-in of a provider that has already logged in on the device; a null player
     * becomes "". Tokens are saved when both a player and a refresh token came back, then
     * InternalSignInProviderCallback handles the rest.
     */
    internal fun internalSignInProvider(
        provider: AuthV4ProviderAdapter,
        player: String?,
        fApiName: String,
        listener: AuthV4SignInListener?
    ) {
        LoggerImpl.i(TAG, "internalSignInProvider")
        CoroutineScope(ioDispatcher).launch {
            AuthV4Network.signInIdp(provider, player.orEmpty()) { result, signInIdp, signedInPlayerInfo, refreshToken ->
                if (signedInPlayerInfo != null && refreshToken != null) AuthV4Account.writeToken(signedInPlayerInfo.accessToken, refreshToken)
                InternalSignInProviderCallback(fApiName, listener, provider)(result, signInIdp, signedInPlayerInfo)
            }
        }
    }

    /**
     * Agreement failure ends setup through onSetupFail; its code is not one of the maintenance
     * exit codes, so the in-memory sign-in state is kept.
     */
    internal fun onAgreementFail(resultAPI: ResultAPI) {
        LoggerImpl.i(TAG, "[Setup 6. Agreement Fail, Skip all processes remained]")
        onSetupFail(resultAPI)
    }

    /**
     * Last step of the agreement stage. It finds the terms entry for the current Hive country,
     * decodes the "agreement" query parameter of its scheme from Base64 to JSON, may turn on
     * ageGateU13, and copies privacy_list flags into Android.hwIds. Parse errors are only logged.
     * It then hooks the system UI listener and resumes the continuation with true, so setup goes
     * on either way.
     */
    private fun onAgreementFinish(
        agreementJsonArray: JSONArray,
        cont: CancellableContinuation<Boolean>
    ) {
        LoggerImpl.i(
            TAG,
            "[Setup. save privacy list (age_gate_u13) & initialize 3rd party tracker]"
        )

        // The funnel log is sent before any parsing, so it goes out even when the scheme is
        // missing or invalid.
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.AGREEMENT_POPUP)

        // term scheme 중 pirvacy_list 를 찾아서 기본 privacy_list 를 갱신한다.
        val text = ConfigurationImpl.getHiveCountry()
        var scheme: String? = null
        // Only the first entry with type "terms" and the current country is used. Example: entries
        // terms/KR and terms/US with country US pick the second one.
        for (index in 0 until agreementJsonArray.length()) {
            val agreementJson = agreementJsonArray.optJSONObject(index)
            if (agreementJson != null && agreementJson.optString("type") == "terms") {
                if (agreementJson.optString("country") == text) {
                    scheme = agreementJson.optString("scheme")
                    break
                }
            }
        }
        // Without a matching scheme, ageGateU13 and hwIds stay as they were.
        if (!scheme.isNullOrBlank()) {
            try {
                val schemeData = Uri.parse(scheme).getQueryParameter("agreement")
                val decoded = schemeData?.let { StringUtil.toBase64Decode(it.toByteArray(Charsets.UTF_8), 4) }
                val root = if (decoded != null) {
                    JSONObject(String(decoded, Charsets.UTF_8))
                } else {
                    // A missing parameter is thrown into the catch below, so it is only logged.
                    throw Exception("onAgreementFinish, Query Parameter 'agreement' is empty.")
                }
                LoggerImpl.dL(TAG, "[Setup. Agreement Scheme ($text) ] : \n${root.toString(4)}\n")
                LoggerImpl.dR(TAG, "[Setup. Agreement Scheme ($text) ]")
                val item = root.optJSONObject("item")
                // This only ever turns the flag on; an item without age_gate_u13 equal to 1 leaves
                // the current value.
                if (item != null && item.optInt("age_gate_u13") == 1) {
                    ConfigurationImpl.ageGateU13 = true
                }
                if (item != null) {
                    item.optJSONObject("privacy_list")?.let {
                        // Each privacy flag not found in privacy_list is stored as false.
                        Android.hwIds.put("androidId", it.optBoolean("androidId", false))
                        Android.hwIds.put("imei", it.optBoolean("imei", false))
                        Android.hwIds.put("advertisingId", it.optBoolean("advertisingId", false))
                        Android.hwIds.put(
                            "isLimitAdTracking",
                            it.optBoolean("isLimitAdTracking", false)
                        )
                        Android.hwIds.put("vendorId", it.optBoolean("vendorId", false))
                        Android.hwIds.put("deviceToken", it.optBoolean("deviceToken", false))
                        Android.hwIds.put("deviceModel", it.optBoolean("deviceModel", false))
                        Android.hwIds.put("mdn", it.optBoolean("mdn", false))
                        Android.hwIds.put("mcc", it.optBoolean("mcc", false))
                        Android.hwIds.put("mnc", it.optBoolean("mnc", false))

                        LoggerImpl.dL(TAG, "Setup. save privacy list : \n${Android.hwIds}")
                        LoggerImpl.dR(TAG, "Setup. save privacy list")
                    }
                }
            } catch (e: Exception) {
                LoggerImpl.w(
                    TAG,
                    "[Setup. onAgreementFinish exception]\n    Target Scheme : $scheme\n    $e\n"
                )
            }
        }

        // huiu is null only when the recent activity has no window or decor view; otherwise the
        // listener is attached on the UI thread.
        val huiu = HiveActivity.getRecentActivity().window?.decorView?.let { decorView ->
            HiveActivity.getRecentActivity().runOnUiThread {
                Util.setOnSystemUiVisibilityChangeListener(decorView)
            }
        }
        if (huiu == null) LoggerImpl.i(TAG, "setSystemUiVisibility is not call.")

        // The isActive check keeps a continuation that was cancelled, or already resumed, from
        // being resumed again.
        if (cont.isActive) cont.resume(true)
    }

    /**
     * No screen had to be shown: the stored agreed data is reused, with a blank or unparsable
     * value treated as an empty array, before finishing.
     */
    private fun onAgreementNotShowFinish(cont: CancellableContinuation<Boolean>) {
        val lastIsSent = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        val agreementJsonArray = if (lastIsSent.isNullOrBlank()) {
            JSONArray()
        } else {
            try {
                JSONArray(lastIsSent)
            } catch (e: Exception) {
                JSONArray()
            }
        }
        onAgreementFinish(agreementJsonArray, cont)
    }

    /**
     * Merges the screen's agreement results into the stored agreed data. Each result with a type
     * or a scheme becomes a record that replaces the stored record of the same type (for "terms",
     * same type and country) or is appended. A result's push flags go to PushImpl. If anything was
     * merged, the sent markers are reset so the data is sent again. A null list skips the merge.
     */
    internal fun onAgreementUiResult(
        agreementList: ArrayList<Agreement>?,
        cont: CancellableContinuation<Boolean>
    ) {
        val fApiName = "onAgreementResult"
        LoggerImpl.d(TAG, "[Setup. on agreement result & finish}")

        // The stored array is the starting point, so types absent from this result keep their
        // earlier records.
        val lastIsSent = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        val agreementJsonArray = if (lastIsSent.isNullOrBlank()) {
            JSONArray()
        } else {
            try {
                JSONArray(lastIsSent)
            } catch (e: Exception) {
                JSONArray()
            }
        }

        // Example: stored [terms/KR, privacy]; a terms/KR result replaces the first entry, a
        // terms/US result is appended, and a privacy result replaces the second entry.
        if (agreementList != null) {
            try {
                var needSave = false
                agreementList.forEach {
                    LoggerImpl.d(TAG, "[$fApiName] $it")

                    // A result with neither a type nor a scheme is skipped and does not set
                    // needSave.
                    if (!it.type.isNullOrBlank() || !it.scheme.isNullOrBlank()) {
                        needSave = true

                        val postJson = JSONObject()
                        postJson.put(HiveKeys.KEY_type, it.type)
                        postJson.put(HiveKeys.KEY_scheme, it.scheme)
                        postJson.put(HiveKeys.KEY_app_version, Android.getAppVersion())
                        postJson.put(HiveKeys.KEY_mdn, Android.getMobileDeviceNumber())
                        postJson.put(HiveKeys.KEY_country, it.country)
                        postJson.put(HiveKeys.KEY_language, Android.getLanguage())
                        postJson.put(HiveKeys.KEY_game_language, ConfigurationImpl.getHiveLanguage())

                        var replaced = false
                        for (index in 0 until agreementJsonArray.length()) {
                            val agreementJson = agreementJsonArray.optJSONObject(index)
                            // Only the first stored record that matches is replaced; the loop
                            // stops there.
                            if (agreementJson != null && agreementJson.optString("type") == it.type) {
                                if ("terms" == it.type) {
                                    if (agreementJson.optString("country") == it.country) {
                                        // 동일 국가 업데이트
                                        agreementJsonArray.put(index, postJson)
                                        replaced = true
                                        break
                                    }
                                } else {
                                    // term 의 서브가 아닌것들 무조건 업데이트.
                                    agreementJsonArray.put(index, postJson)
                                    replaced = true
                                    break
                                }
                            }
                        }
                        if (!replaced) {
                            // no matching entry: append
                            agreementJsonArray.put(postJson)
                        }

                        try {
                            // The scheme's "agreement" parameter is decoded from Base64 into JSON;
                            // if its item has a push key, the push and night_push flags go to
                            // PushImpl with the result's show flag.
                            val schemeData = Uri.parse(it.scheme).getQueryParameter("agreement")
                            val decoded = schemeData?.let { data -> StringUtil.toBase64Decode(data.toByteArray(Charsets.UTF_8)) }
                            val root = if (decoded != null) {
                                JSONObject(String(decoded, Charsets.UTF_8))
                            } else {
                                null
                            }
                            if (root != null && root.has("item")) {
                                root.optJSONObject("item")?.let { item ->
                                    if (item.has("push")) {
                                        // A missing night_push defaults to false, as does a push
                                        // value that is not boolean.
                                        PushImpl.onAgreement(
                                            it.show,
                                            Push.RemotePush(
                                                item.optBoolean("push", false),
                                                item.optBoolean("night_push", false)
                                            )
                                        )
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            LoggerImpl.i(TAG, "AUTHV4_AGREEMENT_REQUEST scheme parsing failed. - $e")
                        }
                    }
                }
                // Saving resets AGREEMENT_SENT_PLAYER_LIST and both sent flags, so
                // storeAgreementSent and the pre-login send treat this data as not yet sent.
                if (agreementJsonArray.length() > 0 && needSave) {
                    // 동의창을 띄워서 얻은 걸로 무조건 전송을 복구하고, 저장한다.
                    Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_AGREED_DATA, agreementJsonArray.toString())
                    Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST, "")
                    Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT, "false")
                    Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT_BEFORE_LOGIN, "false")
                    Property.INSTANCE.writeProperties()
                    LoggerImpl.d(TAG, "AUTHV4_AGREEMENT_REQUEST added.")
                } else {
                    // 하나도 입력을 받지 않으면, 새로운 데이터를 보낼 필요 없다. save 하지 않는다.
                    LoggerImpl.w(
                        TAG,
                        "AUTHV4_AGREEMENT_REQUEST in $fApiName, agreement JsonArray length is ZERO"
                    )
                }
            } catch (e: Exception) {
                LoggerImpl.w(TAG, "AUTHV4_AGREEMENT_REQUEST exception in $fApiName: $e")
            }
        }

        // accept once 의 경우, 무시하고 넘어가도 또 띄우지 않는다. 저장한다.
        Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_AGREED_EVER, "true")
        // AGREEMENT_AGREED_EVER is written even when the list was null or nothing was merged.
        Property.INSTANCE.writeProperties()
        // The merged array, saved or not, is what onAgreementFinish searches for the terms scheme.
        onAgreementFinish(agreementJsonArray, cont)
    }

    /**
     * Posts the check-provider result to the main looper; the listener may be null, in which case
     * only the API log line runs.
     */
    internal fun onCheckProviderFinish(
        result: ResultAPI,
        providerInfo: ProviderInfo?,
        fApiName: String,
        listener: AuthV4CheckProviderListener?
    ) {
        LoggerImpl.i(TAG, "onConnectFinish - \nresult: $result\nproviderInfo: $providerInfo")
        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(TAG, fApiName, result.toString())
            listener?.onDeviceProviderInfo(result, providerInfo)
        }
    }

    /**
     * Reports a connect result. On success with a signed-in player, it first calls getProfile for
     * that player's own id and reports connect only after the profile answer, whose result is
     * ignored. Any other case is posted straight away. The listener always receives the original
     * connectResult and conflictPlayer.
     */
    internal fun onConnectFinish(
        connectResult: ResultAPI,
        conflictPlayer: PlayerInfo?,
        fApiName: String,
        listener: AuthV4ConnectListener?
    ) {
        LoggerImpl.iL(
            TAG,
            "onConnectFinish - \nresult: $connectResult\nconflictPlayer: $conflictPlayer"
        )
        LoggerImpl.iR(
            TAG,
            "onConnectFinish - \nresult: $connectResult\n" +
                "conflictPlayer: ${conflictPlayer?.playerId}"
        )

        // Read once, so the success check and the profile call use the same player even if
        // playerInfo changes meanwhile.
        val signInPlayerInfo = playerInfo
        if (connectResult.isSuccess && signInPlayerInfo != null) {
            // getProfile performs its own checks; if any of them fails, it still calls this
            // listener with an error, so the connect result is reported in every case.
            getProfile(
                arrayListOf(signInPlayerInfo.playerId),
                object : AuthV4GetProfileListener {
                    override fun onAuthV4GetProfile(
                        result: ResultAPI,
                        profileInfoList: ArrayList<ProfileInfo>?
                    ) {
                        // Posted again so the connect callback runs on the main looper whatever
                        // thread the profile answer came on.
                        mainLooperHandler.post {
                            LoggerImpl.apiCallbackLog(TAG, fApiName, connectResult.toString())
                            listener?.onAuthV4Connect(connectResult, conflictPlayer)
                        }
                    }
                }
            )
        } else {
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(TAG, fApiName, connectResult.toString())
                listener?.onAuthV4Connect(connectResult, conflictPlayer)
            }
        }
    }

    /**
     * Posts the disconnect result to the main looper; no state changes here.
     */
    internal fun onDisconnectFinish(
        result: ResultAPI,
        fApiName: String,
        listener: AuthV4DisconnectListener?
    ) {
        LoggerImpl.i(TAG, "onDisconnectFinish - \nresult: $result")
        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(TAG, fApiName, result.toString())
            listener?.onAuthV4Disconnect(result)
        }
    }

    /**
     * Maps the maintenance button the user chose to the setup result and ends setup with it.
     * TIMEOVER, OPEN_URL, EXIT and any other action give a NEED_EXIT code, while DONE gives
     * SUCCESS/AuthV4MaintenanceActionDone. Example: EXIT gives
     * NEED_EXIT/AuthV4MaintenanceActionExit_DoExit, which onSetupFail follows with memoryReset.
     */
    internal fun onMaintenanceFail(buttonAction: MaintenanceDialog.MaintenanceActionType) {
        LoggerImpl.i(AuthV4.TAG, "[Setup 3, 5 or 10. Maintenance Fail, Skip all processes remained]")
        val resultAPI = when(buttonAction) {
            MaintenanceDialog.MaintenanceActionType.TIMEOVER -> ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthV4MaintenanceTimeover_DoExit, "")
            MaintenanceDialog.MaintenanceActionType.OPEN_URL -> ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthV4MaintenanceActionOpenURL_DoExit, "")
            MaintenanceDialog.MaintenanceActionType.EXIT -> ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit, "")
            MaintenanceDialog.MaintenanceActionType.DONE -> ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.AuthV4MaintenanceActionDone, "")
            else -> ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthV4MaintenanceActionDefault_DoExit, "")
        }
        // DONE goes through onSetupFail as well, so the listener receives a success code with
        // isAutoSignIn false and no did or providers, and isSetup is not set.
        onSetupFail(resultAPI)
    }

    /**
     * Ends setup with a failure. The four maintenance DoExit codes also wipe the in-memory sign-in
     * state; every other code, such as cancel, service shutdown or agreement failure, leaves it as
     * it is. isSetup is not touched here.
     */
    private fun onSetupFail(resultApi: ResultAPI) {
        when(resultApi.code) {
            ResultAPI.Code.AuthV4MaintenanceTimeover_DoExit,
            ResultAPI.Code.AuthV4MaintenanceActionOpenURL_DoExit,
            ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit,
            ResultAPI.Code.AuthV4MaintenanceActionDefault_DoExit -> {
                memoryReset()
            }
            else -> {}
        }
        // The listener always gets isAutoSignIn false and null did and provider list on this path.
        mainLooperHandler.post {
            internalAuthV4SetupListener?.onAuthV4Setup(resultApi, false, null, null)
        }
    }

    /**
     * Final setup report. On success it marks setup done, stores isAutoSignIn, builds an account
     * from the cached player (fields null when there is none), hands it to HiveLifecycle and calls
     * onSetupFinished. On failure it changes nothing but still notifies the listener with the
     * given values.
     */
    private fun onSetupFinish(
        resultAPI: ResultAPI,
        isAutoSignIn: Boolean,
        did: String?,
        providerTypeList: ArrayList<AuthV4.ProviderType>?,
        cachedPlayerInfo: AuthV4.PlayerInfo?,
    ) {
        """
            [Setup. onSetupFinish]
            resultAPI : ${resultAPI}
            isAutoSignIn : ${isAutoSignIn}
            did : ${did}
            providerList: ${providerTypeList?.toString()}
        """.trimIndent().apply { LoggerImpl.i(AuthV4.TAG, this) }
        // Logged before the result check, so the reference version is logged on failure as well.
        printLogRefSDKVersion()
        if (resultAPI.isSuccess) {
            // The parameter has the same name as the field, so the object name is needed to reach
            // the field.
            AuthV4Impl.isAutoSignIn = isAutoSignIn
            isSetup = true
            // Built from the cached player rather than through getAccountV4, so it carries only
            // vidType, vid, did and the access token.
            HiveLifecycle.HiveAccount().apply {
                vidType = "v4"
                vid = cachedPlayerInfo?.playerId?.toString()
                this.did = cachedPlayerInfo?.did
                accessToken = cachedPlayerInfo?.playerToken
            }.let { account ->
                HiveLifecycle.setAccount(account)
                HiveLifecycle.onSetupFinished()
            }
        }

        // notify setup result
        mainLooperHandler.post {
            // The provider list passed here is the same idpList object that getIdpList returns.
            internalAuthV4SetupListener?.onAuthV4Setup(resultAPI, isAutoSignIn, did, providerTypeList)
        }
    }

    /**
     * Central end of every sign-in path. A successful result with a player clears the in-progress
     * flag, sets isAutoSignIn, then either runs real-name verification or finishes in
     * AuthV4SignInFinish. AuthV4NeedSignIn turns into a sign-out. Any other case clears the flag
     * and posts the result. Example: a success with a null player falls to the last branch and is
     * posted as is.
     */
    internal fun onSignInFinish(
        signInResult: ResultAPI,
        playerInfo: AuthV4.PlayerInfo?,
        fApiName: String,
        listener: AuthV4.AuthV4SignInListener?,
    ) {
        LoggerImpl.iL(AuthV4.TAG, "onSignInFinish - \nresult: ${signInResult}\nplayerInfo: ${playerInfo}")
        LoggerImpl.iR(AuthV4.TAG, "onSignInFinish - \nresult: ${signInResult}\nplayerInfo: ${playerInfo?.playerId}")
        printLogRefSDKVersion()
        // Both conditions are required; a success code without a player does not count as a
        // finished sign-in.
        if (signInResult.isSuccess && playerInfo != null) {
            isInProgressSign = false
            isAutoSignIn = true
            // The RealNameVerification code hands the account to the verification module first; if
            // the module is missing, an Exception is thrown on the calling thread.
            if (signInResult.code == ResultAPI.Code.RealNameVerification) {
                (HiveModuleManager.getHiveModule(RealNameVerification::class.java.name) as? RealNameVerification)?.apply {
                    verify(HiveActivity.getRecentActivity(), getAccountV4(), OnSignInFinishCallback(listener))
                } ?: throw Exception("Hive Real-Name Verification Library missing.")
            } else {
                val isU13orGuest = com.galvivo.core.Configuration.ageGateU13 || playerInfo.isGuest
                CoroutineScope(Dispatchers.Default).launch {
                    // Finishing continues in AuthV4SignInFinish on the default dispatcher, which
                    // receives the player, listener, result and API name.
                    AuthV4SignInFinish(playerInfo, listener, signInResult, fApiName)(this)
                }
            }
        } else if (signInResult.code == ResultAPI.Code.AuthV4NeedSignIn) {
            // The flag must be cleared first, because signOut refuses with IN_PROGRESS while it is
            // set; AuthV4SignOutCallback keeps the original listener and player for the report.
            isInProgressSign = false
            signOut(AuthV4SignOutCallback(fApiName, listener, playerInfo))
        } else {
            // Every early failure of a sign-in entry point ends here, so this is where the flag
            // set by a previous step is released.
            isInProgressSign = false
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, signInResult.toString())
                listener?.onAuthV4SignIn(signInResult, playerInfo)
            }
        }
    }

    /**
     * Reports a sign-out or player-delete result. Only a success clears isAutoSignIn and tells
     * HiveLifecycle; a failure changes no state.
     */
    internal fun onSignOutFinish(result: ResultAPI, fApiName: String, listener: AuthV4.AuthV4SignOutListener?) {
        LoggerImpl.i(AuthV4.TAG, "onSignOutFinish - \nresult: ${result}")
        if (result.isSuccess) {
            isAutoSignIn = false
            HiveLifecycle.onSignOut()
        }
        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
            listener?.onAuthV4SignOut(result)
        }
    }

    /**
     * Logs the reference SDK version under the tag "Hive", and only when it is not empty.
     */
    private fun printLogRefSDKVersion() {
        ConfigurationImpl.referenceSDKVersion.let {
            if (it.isNotEmpty()) {
                LoggerImpl.i("Hive", it)
            }
        }
    }

    /**
     * Decides whether the agreement screen is needed. Each entry of a successful response becomes
     * an Agreement; an entry with a blank type, or one that throws, is logged and skipped. Entries
     * are kept for display when they are shown with a non-blank url or have a non-blank scheme. A
     * non-empty list opens the screen, and anything else finishes with the stored data.
     */
    internal fun processAgreement(
        responseProvisionGetAgreement: GetAgreement.GetAgreementResponse,
        cont: CancellableContinuation<Boolean>,
    ) {
        LoggerImpl.i(AuthV4.TAG, "[Setup. process Agreement]")
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.NOTICE_POPUP)

        val property = Property.INSTANCE

        // Read for the isAgree value computed just below.
        val localAgreementList = property.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)

        val isAgree: Boolean = (property.getValue(AuthV4Keys.AGREEMENT_AGREED_EVER) ?: "false").run {
            if (localAgreementList.isNullOrBlank()) return@run true
            toBoolean()
        }

        // agreements that have something to show: a shown url or a scheme
        val showList = if (responseProvisionGetAgreement.isSuccess) {
            // did is always "" here and the country is the response's Hive country.
            ArrayList<Agreement>().apply {
                responseProvisionGetAgreement.agreementJsonArray?.run {
                    for (i in 0 until length()) {
                        optJSONObject(i)?.run {
                            try {
                                val showAgr = optBoolean("show")
                                // A missing or unknown view_mode falls back to OPTION.
                                val viewMode = Agreement.ViewMode.getViewMode(optString("view_mode")) ?: Agreement.ViewMode.OPTION
                                val type = optString("type")
                                // An empty type throws inside the try, so the entry is dropped
                                // with a warning and the loop goes on.
                                if (type.isNullOrBlank()) {
                                    throw Exception("invalid agreement type: $type")
                                }
                                val url = optString("url")
                                val groupCode = optString("group_code")
                                // A missing version becomes -1, which is different from the
                                // Agreement field default of 0.
                                val version = optInt("version", -1)
                                val reviewUrl = optString("review_url")
                                val scheme = optString("scheme")
                                Agreement("", responseProvisionGetAgreement.hiveCountry,
                                        showAgr, viewMode, type, url, groupCode, version, reviewUrl, scheme).apply {
                                    add(this)
                                }
                            } catch (e: Exception) {
                                LoggerImpl.w("ResponseProvisionGetAgreement agreement data exception: $e")
                            }
                        }
                    }
                }
            }.run {
                if (isNotEmpty()) {
                    val check = ArrayList<Agreement>()
                    forEach {
                        val url = it.url
                        // Example: {show:false, url:"u"} is dropped; {show:false, scheme:"s"} is
                        // kept; {show:true, url:""} is dropped.
                        if ((it.show && (url.isNullOrBlank().not())) ||
                                !it.scheme.isNullOrBlank()) {
                            check.add(it)
                        }
                    }
                    check
                } else {
                    ArrayList()
                }
            }
        } else {
            ArrayList()
        }

        // The screen gets the continuation and has to resume it, through onAgreementUiResult or
        // onAgreementFail, before setup can go on.
        if (showList.isNotEmpty()) {
            HiveUiActivity.launch(HiveActivity.getRecentActivity(),
                    AuthV4AgreementLifecycle(showList, cont))
        } else {
            // No screen: finishing with the stored data resumes the continuation with true.
            onAgreementNotShowFinish(cont)
        }
    }

    /**
     * Suspends setup until the agreement stage resumes the continuation. A non-blank review URL is
     * stored for showTerms. Maintenance entries on a successful response are shown first, and
     * MaintenanceDismissCallback keeps the response and continuation to carry on afterwards.
     * Otherwise, or when the response failed, processAgreement runs directly.
     */
    internal suspend fun processAgreementWithMaintenance(triple: Triple<ResultAPI,
            GetAgreement, ArrayList<AuthV4.AuthV4MaintenanceInfo>>, ) =
            suspendCancellableCoroutine<Boolean> { cont ->
                LoggerImpl.i(AuthV4.TAG, "[Setup. process agreement maintenance]")
                // The first part of the triple, the ResultAPI, is not used; success is read from
                // the agreement response instead.
                val (_, agreement, list) = triple
                val response = agreement.response
                val reviewUrl = response.reviewUrl

                if (!reviewUrl.isNullOrBlank()) {
                    Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_REVIEW_URL, reviewUrl)
                    Property.INSTANCE.writeProperties()
                }

                if (response.isSuccess) {
                    if (list.isNotEmpty()) {
                        // Maintenance always starts with the first entry; the runnable is posted
                        // because the dialog flow needs the main thread.
                        mainLooperHandler.post(createMaintenanceRunnable(0, list, MaintenanceDismissCallback(response, cont)))
                    } else {
                        processAgreement(response, cont)
                    }
                } else {
                    // A failed response still goes to processAgreement, which then finds nothing
                    // to show and finishes with the stored agreed data.
                    processAgreement(response, cont)
                }
            }

    /**
     * Asks the server whether the provider account already has a player; GamerIdSignInHandler
     * receives the answer and goes on with the sign-in.
     */
    internal fun processGamerId(
        provider: AuthV4ProviderAdapter,
        fApiName: String,
        listener: AuthV4.AuthV4SignInListener?,
    ) {
        LoggerImpl.i(AuthV4.TAG, "processGamerId()")
        AuthV4Network.isGamerId(provider, GamerIdSignInHandler(provider, fApiName, listener))
    }

    // return flag, 다음 단계 진행 여부
    internal fun processGetIDPList(triple: Triple<ResultAPI, Idp, ArrayList<AuthV4.ProviderType>>): Boolean {
        LoggerImpl.i(AuthV4.TAG, "[Setup. request Get IDP List]")
        // Returns whether setup should go on. Success replaces idpList and goes on.
        // AuthV4ServiceShutdown ends setup through onSetupFail and stops. Any other failure goes
        // on with the previous idpList, which is empty on a first setup, so processSignInType may
        // then report AuthV4InvalidResponseData.
        val (resultAPI, _, providerList) = triple

        return when {
                resultAPI.isSuccess -> {
                    idpList = providerList
                    true
                }
                resultAPI.code == ResultAPI.Code.AuthV4ServiceShutdown -> {
                    onSetupFail(resultAPI)
                    false
                }
                else -> true
            }
    }

    // return flag, 다음 단계 진행 여부
    internal suspend fun processProvisionBlockedCountry(triple: Triple<ResultAPI,
                MetadataInitInteraction, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) =
            suspendCancellableCoroutine<Boolean> { cont ->
                val (resultAPI, metadataInitInteraction, list) = triple
                // Suspends until the blocked-country step is settled. Success with maintenance
                // entries shows them, and BlockedCountryDismissListener resumes the continuation.
                // Success without entries resumes with true. Failure ends setup through
                // onSetupFail and resumes with false.
                if (resultAPI.isSuccess) {
                    LoggerImpl.i(AuthV4.TAG, "[Setup. ProvisionBlockedCountry] success")
                    list.run {
                        if (isNotEmpty()) {
                            mainLooperHandler.post(createMaintenanceRunnable(0, this, BlockedCountryDismissListener(cont)))
                        } else {
                            if (cont.isActive) {
                                cont.resume(true)
                            }
                        }
                    }

                } else {
                    LoggerImpl.wL(AuthV4.TAG, "[Setup. ProvisionBlockedCountry] request failed : ${metadataInitInteraction.response}")
                    LoggerImpl.wR(AuthV4.TAG, "[Setup. ProvisionBlockedCountry] request failed")
                    // The setup listener is posted before the continuation is resumed with false.
                    onSetupFail(resultAPI)
                    if (cont.isActive) {
                        cont.resume(false)
                    }
                }

            }

    /**
     * On success, stores a non-blank did from the response, records false for the download check,
     * marks the agreement as sent before login and writes Property. A failure stores nothing; the
     * maintenance step that follows handles it.
     */
    internal fun processProvisionIntegration(triple: Triple<ResultAPI, Integration, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) {
        LoggerImpl.i(AuthV4.TAG, "[Setup. request Provision Integration]")
        // Only the first two parts of the triple are taken; the maintenance list is handled in
        // processProvisionIntegrationMaintenance.
        val (resultAPI, integration) = triple
        if (resultAPI.isSuccess) {
            // A blank did from the server keeps the did stored before.
            integration.response.did.takeIf { it.isNotBlank() }?.run { Property.INSTANCE.setValue(AuthV4Keys.DID, this) }
            // requestProvisionDownload records true once addDownload succeeds.
            AuthV4Verifier.saveCheckDownloadResult(false)
            Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT_BEFORE_LOGIN, "true")
            Property.INSTANCE.writeProperties()
        }
    }

    /**
     * Suspends until the integration maintenance is settled: a failed result ends setup and
     * resumes with false, maintenance entries are shown with IntegrationMaintenanceDismissListener
     * holding the continuation, and no entries resume with true.
     */
    internal suspend fun processProvisionIntegrationMaintenance(triple: Triple<ResultAPI, Integration, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) = suspendCancellableCoroutine<Boolean> { cont ->
            LoggerImpl.i(AuthV4.TAG, "[Setup. Provision Integration Maintenance]")

            val (resultAPI, _, list) = triple
            resultAPI.isFailure.run {
                if (this) {
                    onSetupFail(resultAPI)
                    if (cont.isActive) {
                        cont.resume(false)
                    }
                } else {
                    list.run {
                        if (isNotEmpty()) {
                            mainLooperHandler.post(createMaintenanceRunnable(0, this, IntegrationMaintenanceDismissListener(cont)))
                        } else {
                            if (cont.isActive) {
                                cont.resume(true)
                            }
                        }
                    }
                }
            }
        }

    // region Internal function - Setup
    internal fun processSignInType() {
        // Last setup step. A missing did sets NETWORK/AuthV4InvalidParamDid but goes on. A cached
        // player means auto sign-in, and a cache that cannot be restored is erased. No cached
        // player together with an empty idpList overrides the result with
        // RESPONSE_FAIL/AuthV4InvalidResponseData. Example: did present, no cache, idpList [GUEST]
        // gives success with isAutoSignIn false.
        LoggerImpl.i(TAG, "[Setup. processSignInType]")
        var result = ResultAPI()
        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
        if (did.isNullOrBlank()) {
            result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4InvalidParamDid, "did is null")
        }

        // The local isAutoSignIn declared below shadows the field; the field changes only inside
        // onSetupFinish, and only on success.
        val cachedPlayerInfo = AuthV4.PlayerInfo.deserialize(
            Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)
        )
        val isAutoSignIn: Boolean
        if (cachedPlayerInfo == null) {
            // Clear a cached player info that could not be restored
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, "")
            Property.INSTANCE.writeProperties()
            isAutoSignIn = false
        } else {
            isAutoSignIn = true
        }

        // The override needs both conditions, so a cached player with an empty IDP list still
        // succeeds.
        onSetupFinish(
            if (!isAutoSignIn && idpList.isEmpty())
                ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData)
            else result,
            isAutoSignIn, did, idpList, cachedPlayerInfo
        )
    }

    /**
     * Asks the promotion module, when present, for its download info; without the module nothing
     * happens.
     */
    internal fun requestPromotionDownloadInfo() {
        LoggerImpl.i(TAG, "[Setup. request promotion download info, for CPI")
        val promotion = HiveModuleManager.getHiveModule(HivePromotion::class.java.name) as? HivePromotion
        promotion?.requestDownloadInfo("v4")
    }

    internal suspend fun requestProvisionDownload() {
        LoggerImpl.i(TAG, "[Setup. requestProvisionDownload]")
        // The && stops at the check, so no addDownload request is sent when checkDownload(true)
        // fails; a failed request leaves the stored result unchanged.
        if (AuthV4Verifier.checkDownload(true)
            && AuthV4Network.Provision.addDownload().request().response.isSuccess
        ) {
            AuthV4Verifier.saveCheckDownloadResult(true)
        }
    }
    // endregion

    // region Internal function - Sign in
    internal fun setPlayerInfo(playerInfo: AuthV4.PlayerInfo?) {
        // Assigned first because getAccountV4 reads playerInfo; swapping the two lines would give
        // HiveLifecycle the previous player's account.
        this.playerInfo = playerInfo
        HiveLifecycle.setAccount(getAccountV4())
    }

    /**
     * Resolves the adapter for the provider type and starts its login; ProviderSignInListener
     * continues the sign-in. A null type or a type without an adapter ends through onSignInFinish
     * with DEVELOPER_ERROR/CommonLibraryMissing, which also clears the in-progress flag.
     */
    private fun signInProvider(
        fApiName: String,
        providerType: AuthV4.ProviderType?,
        listener: AuthV4.AuthV4SignInListener?
    ) {
        val verifiedProvider = providerType?.let { AuthV4ProviderAdapter.getInstance(it) }
        if (verifiedProvider == null) {
            val errorMessage = "[SignInProvider] this provider type is invalid. : $providerType"
            LoggerImpl.w(TAG, errorMessage)
            onSignInFinish(
                ResultAPI(
                    ResultAPI.DEVELOPER_ERROR,
                    ResultAPI.Code.CommonLibraryMissing,
                    errorMessage
                ), null, fApiName, listener
            )
            return
        }

        verifiedProvider.login(ProviderSignInListener(verifiedProvider, fApiName, listener, providerType))
    }// endregion

    // region Internal function - Update profile
    internal fun uploadProfile(
        playerInfo: AuthV4.PlayerInfo,
        verifiedProvider: AuthV4ProviderAdapter,
        bufferListener: (ResultAPI) -> Unit
    ) {
        // Fetches the provider's profile; UploadProfileListener gets the player and bufferListener
        // and reports through bufferListener.
        verifiedProvider.getProfile(UploadProfileListener(verifiedProvider, playerInfo, bufferListener))
    }
    // endregion

    // region Check Blacklist
    override fun checkBlacklist(isShow: Boolean, listener: AuthV4.AuthV4MaintenanceListener?) {
        // Checks run in this order: listener, setup, signed-in player. A null listener only logs.
        // The in-progress flag is not checked, so a blacklist check can run during a sign-in.
        val fApiName = LoggerImpl.getCallMethodName(2)
        val fPlayerInfo = playerInfo
        if (listener == null) {
            LoggerImpl.e(TAG, "[checkBlacklist] AuthV4SignInListener is null")
            return
        }

        if (!isSetup) {
            val logMsg = "[checkBlacklist] Need AuthV4 setup first"
            LoggerImpl.w(TAG, logMsg)
            val result = ResultAPI(
                ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized,
                logMsg
            )
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(TAG, fApiName, result.toString())
                listener.onAuthV4Maintenance(result, null)
            }
            return
        }

        if (fPlayerInfo == null) {
            val logMsg = "[checkBlacklist] Need AuthV4 signIn first"
            LoggerImpl.w(TAG, logMsg)
            mainLooperHandler.post {
                val result = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, logMsg)
                LoggerImpl.apiCallbackLog(TAG, fApiName, result.toString())
                listener.onAuthV4Maintenance(result, null)
            }
            return
        }

        // isShow goes to BlacklistCheckCallback together with the listener.
        AuthV4Network.blacklist(playerInfo, BlacklistCheckCallback(isShow, listener, fApiName))
    }
    // endregion

    // region Check Maintenance
    override fun checkMaintenance(isShow: Boolean, listener: AuthV4.AuthV4MaintenanceListener?) {
        // Needs setup but no signed-in player; the maintenance query goes through the provision
        // API and MaintenanceCheckCallback, which receives isShow.
        val fApiName = LoggerImpl.getCallMethodName(2)
        if (listener == null) {
            LoggerImpl.e(TAG, "[checkMaintenance] AuthV4MaintenanceListener is null.")
            return
        }

        if (!isSetup) {
            val logMsg = "[checkMaintenance] Need AuthV4 setup first."
            LoggerImpl.w(TAG, logMsg)
            val result = ResultAPI(
                ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized,
                logMsg
            )
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(TAG, fApiName, result.toString())
                listener.onAuthV4Maintenance(result, null)
            }
            return
        }

        AuthV4Network.Provision.getMaintenance(MaintenanceCheckCallback(isShow, fApiName, listener))
    }
    // endregion

    // region Check provider
    override fun checkProvider(providerType: AuthV4.ProviderType?, listener: AuthV4.AuthV4CheckProviderListener?) {
        // Checks setup, then a non-null type, then an available adapter; every failure is posted
        // through onCheckProviderFinish. The in-progress flag is neither checked nor set.
        val fApiName = LoggerImpl.getCallMethodName(2)
        if (listener == null) {
            LoggerImpl.e(TAG, "[checkProvider] AuthV4CheckProviderListener is null.")
            return
        }

        if (!isSetup) {
            val errorMessage = "[checkProvider] Need AuthV4 setup first."
            LoggerImpl.w(TAG, errorMessage)
            onCheckProviderFinish(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.AuthV4NotInitialized,
                    errorMessage
                ),
                null, fApiName, listener
            )
            return
        }

        if (providerType == null) {
            val errorMessage = "[checkProvider] ProviderType is null."
            LoggerImpl.w(TAG, errorMessage)
            onCheckProviderFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthV4InvalidProviderType,
                    errorMessage
                ),
                null, fApiName, listener
            )
            return
        }

        val verifiedProvider = providerType?.let { AuthV4ProviderAdapter.getInstance(it) }
        if (verifiedProvider == null) {
            val errorMessage = "[checkProvider] this provider type is invalid. : $providerType"
            LoggerImpl.w(TAG, errorMessage)
            onCheckProviderFinish(
                ResultAPI(
                    ResultAPI.DEVELOPER_ERROR, ResultAPI.Code.CommonLibraryMissing,
                    errorMessage
                ), null, fApiName, listener
            )
            return
        }
        // Starts the provider's login on the device; ProviderCheckListener reports the provider
        // info afterwards.
        verifiedProvider.login(ProviderCheckListener(verifiedProvider, fApiName, listener))
    }
    // endregion

    // region Connect
    @Synchronized
    fun connect( providerType: AuthV4.ProviderType?, listener: AuthV4.AuthV4ConnectListener?) {
        // Checks run in this order: listener, setup, type, in-progress, signed-in player, already
        // connected, adapter, and each failure is posted through onConnectFinish. @Synchronized
        // puts this check-and-set of isInProgressSign under the same object lock as the other
        // synchronized sign methods. Example: a player with GOOGLE connected calling
        // connect(GOOGLE) gets AuthV4ProviderAlreadyConnected.
        val fApiName = LoggerImpl.getCallMethodName(2)
        val fPlayerInfo = playerInfo
        if (listener == null) {
            LoggerImpl.e(TAG, "[connect] AuthV4ConnectListener is null.")
            return
        }

        if (!isSetup) {
            val logMsg = "[connect] Need AuthV4 setup first."
            LoggerImpl.w(TAG, logMsg)
            onConnectFinish(
                ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, logMsg),
                null, fApiName, listener
            )
            return
        }

        if (providerType == null) {
            val errorMessage = "[connect] ProviderType is null."
            LoggerImpl.w(TAG, errorMessage)
            onConnectFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthV4InvalidProviderType,
                    errorMessage
                ),
                null, fApiName, listener
            )
            return
        }

        // A sign-in, sign-out, connect, disconnect or delete already running blocks this connect;
        // the result is IN_PROGRESS.
        if (isInProgressSign) {
            val logMsg = "[connect] Sign is already in progress."
            LoggerImpl.w(TAG, logMsg)
            onConnectFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, logMsg),
                null, fApiName, listener
            )
            return
        }

        if (fPlayerInfo == null) {
            val logMsg = "[connect] Need sign in first."
            LoggerImpl.w(TAG, logMsg)
            onConnectFinish(
                ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, logMsg),
                null, fApiName, listener
            )
            return
        }

        // Only providerInfoData is checked here; custom providers are kept in a separate map.
        if (fPlayerInfo.providerInfoData[providerType] != null) {
            val logMsg = "[connect] this provider type is already connected, disconnect first."
            LoggerImpl.w(TAG, logMsg)
            onConnectFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthV4ProviderAlreadyConnected,
                    logMsg
                ),
                null, fApiName, listener
            )
            return
        }

        val verifiedProvider = providerType?.let { AuthV4ProviderAdapter.getInstance(it) }
        if (verifiedProvider == null) {
            val errorMessage = "[connect] this provider type is invalid. : $providerType"
            LoggerImpl.w(TAG, errorMessage)
            isInProgressSign = false
            onConnectFinish(
                ResultAPI(
                    ResultAPI.DEVELOPER_ERROR, ResultAPI.Code.CommonLibraryMissing,
                    errorMessage
                ), null, fApiName, listener
            )
            return
        }

        // Set only after every check has passed; from here ConnectLoginListener handles the login
        // result and carries the connect on.
        isInProgressSign = true
        verifiedProvider.login(
            ConnectLoginListener(
                providerType, fPlayerInfo,
                verifiedProvider, fApiName, listener
            )
        )
    }
    // endregion

    @Synchronized
    fun connectWithAuthKey(authKey: String?, listener: AuthV4ConnectListener?) {
        // Checks run in this order: listener, setup, blank key, in-progress, signed-in player;
        // each failure is posted through onConnectFinish, and a null listener only logs.
        val fApiName = LoggerImpl.getCallMethodName(2)

        val localPlayerInfo = playerInfo

        when {
            listener == null -> {
                LoggerImpl.e(TAG, "[connectWithAuthKey] AuthV4ConnectListener is null.")
            }
            !isSetup -> {
                LoggerImpl.w(TAG, "[connectWithAuthKey] Need AuthV4 setup first.")
                onConnectFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[connectWithAuthKey] Need AuthV4 setup first."), null, fApiName, listener)
                return
            }
            authKey == null || authKey.isBlank() -> {
                val resultMessage = "[connectWithAuthKey] this AUTH KEY is invalid. : $authKey"
                LoggerImpl.w(TAG, resultMessage)
                onConnectFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidParam, resultMessage), null, fApiName, listener)
            }
            isInProgressSign -> {
                LoggerImpl.w(TAG, "[connectWithAuthKey] Sign is already in progress.")
                onConnectFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "[connectWithAuthKey] Sign is already in progress."), null, fApiName, listener)
            }
            localPlayerInfo == null -> {
                LoggerImpl.w(TAG, "[connectWithAuthKey] Need sign in first.")
                onConnectFinish(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[connectWithAuthKey] Need sign in first."), null, fApiName, listener)
            }
            else -> {
                // Set before the request under the object lock, so a second call made while this
                // one runs gets IN_PROGRESS.
                isInProgressSign = true
                internalCustomConnect(localPlayerInfo, authKey, fApiName, listener)
            }
        }
    }

    @Synchronized
    fun disconnect(providerType: ProviderType?, listener: AuthV4DisconnectListener?) {
        // Turns the type into its string value and uses the string form; a null type becomes null,
        // which that form reports as INVALID_PARAM. The JVM lock is re-entrant, so calling one
        // synchronized method from another does not deadlock.
        disconnect(providerType?.value, listener)
    }

    override fun getHiveModuleName(): String {
        return super.getHiveModuleName()
    }

    /**
     * Returns the live list, not a copy; the next successful IDP-list step replaces the field with
     * a new list.
     */
    fun getIdpList(): ArrayList<ProviderType> {
        return idpList
    }

    fun getMaintenanceModel(authV4MaintenanceInfo: AuthV4MaintenanceInfo,
                            htmlMessage: String,
                            maintenanceDialogType: MaintenanceDialog.MaintenanceDialogType): MaintenanceDialog.MaintenanceModel {
        // Builds the maintenance dialog model from the server entry, mapping the main action and
        // every extra button to dialog action types.
        val actionType = getMaintenanceActionType(authV4MaintenanceInfo.action)

        var exButtonList: ArrayList<MaintenanceExtraButton>? = ArrayList()

        authV4MaintenanceInfo.exButtons?.let {
            for (exButton in it) {
                exButtonList?.add(MaintenanceDialog.MaintenanceExtraButton(getMaintenanceActionType(exButton.action), exButton.url, exButton.button))
            }
        }

        // An empty button list becomes null, so the dialog gets null rather than an empty list
        // when there are no extra buttons.
        if (exButtonList?.isEmpty() == true) {
            exButtonList = null
        }
        return MaintenanceDialog.MaintenanceModel(authV4MaintenanceInfo.title, authV4MaintenanceInfo.message, htmlMessage, authV4MaintenanceInfo.button, actionType, authV4MaintenanceInfo.url, authV4MaintenanceInfo.remainingTime,
                authV4MaintenanceInfo.customerButton, authV4MaintenanceInfo.customerLink, authV4MaintenanceInfo.startDate, authV4MaintenanceInfo.endDate, exButtonList, maintenanceDialogType)
    }

    /**
     * Returns the in-memory player, which is null before sign-in and after sign-out.
     */
    fun getPlayerInfo(): PlayerInfo? {
        return playerInfo
    }

    /**
     * Checks listener, setup, signed-in player and a non-null id list, posting each failure with a
     * log line after the callback. The in-progress flag is not checked. Otherwise it asks the
     * profile API for the listed ids through GetProfileResultCallback.
     */
    fun getProfile(playerIdList: ArrayList<Long>?, listener: AuthV4GetProfileListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        val localPlayerInfo = playerInfo

        when {
            listener == null -> {
                LoggerImpl.e(TAG, "[getProfile] AuthV4GetProfileListener is null")
            }
            !isSetup -> {
                LoggerImpl.w(TAG, "[getProfile] Need AuthV4 setup first")
                val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[getProfile] Need AuthV4 setup first")
                mainLooperHandler.post {
                    listener.onAuthV4GetProfile(result, null)
                    LoggerImpl.d(TAG, "$fApiName - resultCode: ${result.errorCode}, message: ${result.message}")
                }
            }
            localPlayerInfo == null -> {
                LoggerImpl.w(TAG, "[connect] Need sign in first.")
                val result = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[connect] Need sign in first.")
                mainLooperHandler.post {
                    listener.onAuthV4GetProfile(result, null)
                    LoggerImpl.d(TAG, "$fApiName - resultCode: ${result.errorCode}, message: ${result.message}")
                }
            }
            playerIdList == null -> {
                LoggerImpl.w(TAG, "[getProfile] player id list is null.")
                val result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidPlayeridList, "[getProfile] player id list is null.")
                mainLooperHandler.post {
                    listener.onAuthV4GetProfile(result, null)
                    LoggerImpl.d(TAG, "$fApiName - resultCode: ${result.errorCode}, message: ${result.message}")
                }
            }
            else -> {
                // In this branch the compiler has narrowed localPlayerInfo and playerIdList to
                // non-null; an empty id list is still sent.
                AuthV4Network.ProfileApi.getPlayer(playerIdList, GetProfileResultCallback(localPlayerInfo, fApiName, listener))
            }
        }
    }

    /**
     * Checks listener, setup, adapter and signed-in player, posting each failure. Only the
     * FACEBOOK and VK provider types are handled: each fetches the provider friends and starts a
     * worker thread that maps them to player ids. Any other type gets NOT_SUPPORTED, reported
     * directly on the caller's thread.
     */
    fun getProviderFriendsList(providerType: ProviderType, listener: AuthV4ProviderFriendsListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        val localPlayerInfo = playerInfo
        // Resolved before the checks, so a type without an adapter is reported only after setup
        // has been confirmed.
        val providerAdapter: AuthV4ProviderAdapter? = AuthV4ProviderAdapter.getInstance(providerType)
        // A shared holder: ProviderFriendsUidListener fills the list and the worker thread reads
        // it after the latch opens.
        val friendMemberList = Ref.ObjectRef<ArrayList<String>>()
        friendMemberList.element = ArrayList()

        when {
            listener == null -> {
                LoggerImpl.e(TAG, "[getProviderFriendsList] AuthV4ProfileProviderFriendsListener is null.")
            }
            !isSetup -> {
                LoggerImpl.w(TAG, "[getProviderFriendsList] Need AuthV4 setup first.")
                val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[getProviderFriendsList] Need AuthV4 setup first.")
                mainLooperHandler.post {
                    listener.onGetProviderFriendsList(result, providerType, null)
                    LoggerImpl.d(TAG, "$fApiName - resultCode: ${result.errorCode}, message: ${result.message}")
                }
            }
            providerAdapter == null -> {
                LoggerImpl.w(TAG, "[getProviderFriendsList] invalid ProviderType.")
                val result = ResultAPI(ResultAPI.DEVELOPER_ERROR, ResultAPI.Code.CommonLibraryMissing, "[getProviderFriendsList] invalid ProviderType.")
                mainLooperHandler.post {
                    listener.onGetProviderFriendsList(result, providerType, null)
                    LoggerImpl.d(TAG, "$fApiName - resultCode: ${result.errorCode}, message: ${result.message}")
                }
            }
            localPlayerInfo == null -> {
                LoggerImpl.w(TAG, "[getProviderFriendsList] Need sign in first.")
                val result = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[getProviderFriendsList] Need sign in first.")
                mainLooperHandler.post {
                    listener.onGetProviderFriendsList(result, providerType, null)
                    LoggerImpl.d(TAG, "$fApiName - resultCode: ${result.errorCode}, message: ${result.message}")
                }
            }
            else -> {
                // The worker thread waits on this latch until the provider has returned its friends.
                val countDownLatch = CountDownLatch(1)

                when (providerType) {
                    ProviderType.FACEBOOK -> {
                        providerAdapter.getFriends(ProviderFriendsUidListener(friendMemberList, listener, providerType, countDownLatch))
                        // The worker blocks on the latch, so it runs on its own thread rather than
                        // on the caller's.
                        Thread { getProviderFriendsListLambda50(countDownLatch, friendMemberList, localPlayerInfo, providerType, listener, fApiName) }.start()
                    }
                    ProviderType.VK -> {
                        providerAdapter.getFriends(ProviderFriendsUidListener(friendMemberList, listener, providerType, countDownLatch))
                        Thread { getProviderFriendsListLambda50(countDownLatch, friendMemberList, localPlayerInfo, providerType, listener, fApiName) }.start()
                    }
                    else -> {
                        LoggerImpl.w(TAG, "[getProviderFriendsList] try Other provider : Fail.")
                        val result = ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4NotSupportedProviderType, "[getProviderFriendsList] try Other provider : Fail.")
                        listener.onGetProviderFriendsList(result, providerType, null)
                    }
                }
            }
        }
    }

    /**
     * Clears the in-memory sign-in state: the auto flag, the in-progress flag, the player
     * (HiveLifecycle's account is updated too) and the pending conflict. The saved
     * PLAYER_INFO_SERIALIZE, isSetup and recentCustomSignInAuthKey are left as they are.
     */
    internal fun memoryReset() {
        isAutoSignIn = false
        isInProgressSign = false
        setPlayerInfo(null)
        recentConflictPlayerInfo = null
    }

    /**
     * A cancelled setup dialog ends setup with CANCELED/AuthV4CancelDialog; this is not a DoExit
     * code, so memoryReset does not run.
     */
    fun onSetupCanceled() {
        onSetupFail(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4CancelDialog,""))
    }

    /**
     * 플레이어를 지울 수 있습니다.
     *
     * @param listener AuthV4SignOutListener를 세팅할 수 있습니다.
     */
    @Synchronized
    fun playerDelete(listener: AuthV4SignOutListener?) {
        // Checks setup, in-progress and signed-in player, reporting each failure through
        // onSignOutFinish; a null listener is allowed because that method calls it with ?. The
        // flag is then set and AuthV4PlayerDeleteCallback reports the delete.
        val fApiName = LoggerImpl.getCallMethodName(2)


        val localPlayerInfo = playerInfo

        when {
            !isSetup -> {
                LoggerImpl.w(TAG, "[delete] Need AuthV4 setup first")
                onSignOutFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[delete] Need AuthV4 setup first"), fApiName, listener)
            }
            isInProgressSign -> {
                LoggerImpl.w(TAG, "[delete] Sign is already in progress")
                onSignOutFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "[delete] Sign is already in progress"), fApiName, listener)
            }
            localPlayerInfo == null -> {
                LoggerImpl.w(TAG, "[delete] Need sign in first.")
                onSignOutFinish(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[delete] Need sign in first."), fApiName, listener)
            }
            else -> {
                isInProgressSign = true
                AuthV4Network.playerDelete(localPlayerInfo, AuthV4PlayerDeleteCallback(fApiName, listener))
            }
        }
    }

    /**
     * Returns the localized display name of a provider type from string resources. Types not
     * listed here, such as AUTO, GUEST or WEIBO, give "", and so does a missing resource, through
     * the elvis below.
     */
    fun providerTypeToString(type: ProviderType): String {
        val providerTypeString = when (type) {
            ProviderType.APPLE -> Resource.getString("hive_authv4impl_provider_type_apple")
            ProviderType.FACEBOOK -> Resource.getString("hive_authv4impl_provider_type_facebook")
            ProviderType.GOOGLE -> Resource.getString("hive_authv4impl_provider_type_google")
            ProviderType.GOOGLE_PLAY_GAMES -> Resource.getString("hive_authv4impl_provider_type_googleplay")
            ProviderType.HIVE -> Resource.getString("hive_authv4impl_provider_type_hive")
            ProviderType.LINE -> Resource.getString("hive_authv4impl_provider_type_line")
            ProviderType.QQ -> Resource.getString("hive_authv4impl_provider_type_qq")
            ProviderType.VK -> Resource.getString("hive_authv4impl_provider_type_vk")
            ProviderType.WECHAT -> Resource.getString("hive_authv4impl_provider_type_wechat")
            ProviderType.WEVERSE -> Resource.getString("hive_authv4impl_provider_type_weverse")
            ProviderType.SIGNIN_APPLE -> Resource.getString("hive_authv4impl_provider_type_signinwithapple")
            ProviderType.HUAWEI -> Resource.getString("hive_authv4impl_provider_type_huawei")
            else -> ""
        }

        return providerTypeString ?: ""
    }

    /**
     * 퍼미션 그룹의 유저에게 보여줄 뷰 데이터를 요청합니다.
     *
     * @param listener 결과를 받을 수 있습니다.
     */
    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        // PermissionViewDataLogger wraps the listener together with the API name.
        PermissionImpl.requestPermissionViewData(PermissionViewDataLogger(fApiName, listener))
    }

    /**
     * 로그인,정보를 초기화합니다.
     */
    fun reset() {
        // Goes through the normal signOut, so it is refused before setup or while a sign step is
        // running; ResetSignOutListener receives the result.
        signOut(ResetSignOutListener())
    }

    /**
     * 이용약관 관련 저장 값을 초기화합니다.
     */
    fun resetAgreement() {
        // Removes all six agreement keys and writes once. processAgreement then finds no stored
        // agreed data, and the sent markers start over.
        Property.INSTANCE.removeValue(AuthV4Keys.AGREEMENT_REVIEW_URL)
        Property.INSTANCE.removeValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        Property.INSTANCE.removeValue(AuthV4Keys.AGREEMENT_AGREED_EVER)
        Property.INSTANCE.removeValue(AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST)
        Property.INSTANCE.removeValue(AuthV4Keys.AGREEMENT_IS_SENT)
        Property.INSTANCE.removeValue(AuthV4Keys.AGREEMENT_IS_SENT_BEFORE_LOGIN)
        Property.INSTANCE.writeProperties()
    }

    //----------------------------------------------------------------------------------------------[setup]
    override fun setup(setupListener: AuthV4.AuthV4SetupListener?) {
        // Returns at once; AuthV4SetupCoroutine runs the setup steps inside setupScope and reports
        // through SetupCallbackListener, which wraps the caller's listener with the API name.
        setupScope.launch {
            AuthV4SetupCoroutine(SetupCallbackListener(LoggerImpl.getCallMethodName(2), setupListener)).setup(this)
        }
    }

    //----------------------------------------------------------------------------------------------[setCheckProviderListener]
    override fun setCheckProviderListener(checkProviderListener: AuthV4.AuthV4CheckProviderListener?) {
        // Unlike setProviderChangedListener, this accepts null and so clears the listener.
        this.checkProviderListener = checkProviderListener
    }

    //----------------------------------------------------------------------------------------------[setProviderChangedListener]
    override fun setProviderChangedListener(listener: AuthV4.AuthV4CheckProviderListener?) {
        // A null listener is logged and ignored, so the listener set before stays in place.
        listener ?: return LoggerImpl.e(AuthV4.TAG, "[setProviderChangedListener] AuthV4SignInListener is null")
        checkProviderListener = listener
    }

    //----------------------------------------------------------------------------------------------[stored players]
    /**
     * Signs in again as a player kept by storeCurrentPlayerId: it becomes the saved player and the
     * AUTO sign-in takes it from there.
     */
    fun signInWithStoredPlayerId(playerId: Long, useAutoSignIn: Boolean, listener: AuthV4.AuthV4SignInListener?) {
        // An id not in the stored list is reported as INVALID_PARAM/AuthV4InvalidSavedPlayerInfo
        // on the main looper, and nothing else changes.
        val storedPlayerInfo = AuthV4Account.readPlayerInfoList(playerId)
        if (storedPlayerInfo == null) {
            val result = ResultAPI(ResultAPI.INVALID_PARAM, Code.AuthV4InvalidSavedPlayerInfo, "[signInWithStoredPlayerId] not stored player id: $playerId")
            mainLooperHandler.post { listener?.onAuthV4SignIn(result, null) }
            return
        }
        // Writing the saved player first is what lets signIn(AUTO) pass its check that a saved
        // session must exist.
        Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, storedPlayerInfo.serialize())
        Property.INSTANCE.writeProperties()
        // Set in memory only; setAutoLoginEnabled is the path that also persists the value.
        AuthV4Account.enableAutoLogin = useAutoSignIn
        // signIn still applies its own checks, so before setup or while a sign step is running the
        // listener gets that error instead.
        signIn(ProviderType.AUTO, listener)
    }

    fun getStoredPlayerIdList(listener: AuthV4.AuthV4PlayerIdListListener?) {
        // Always reported as success, with whatever list AuthV4Account holds.
        val playerIdList = AuthV4Account.accountPlayerIdList
        mainLooperHandler.post { listener?.onAuthV4GetPlayerIdList(ResultAPI(), playerIdList) }
    }

    fun storeCurrentPlayerId(listener: AuthV4.AuthV4StorePlayerIdListener?) {
        val localPlayerInfo = playerInfo
        val result = if (localPlayerInfo == null) {
            ResultAPI(ResultAPI.INVALID_SESSION, Code.AuthV4NeedSignIn, "[storeCurrentPlayerId] Need sign in first.")
        } else {
            // The player is written first and the list after it, so the written list includes this
            // player.
            AuthV4Account.writePlayerInfo(localPlayerInfo)
            AuthV4Account.writePlayerInfoList()
            ResultAPI()
        }
        mainLooperHandler.post { listener?.onAuthV4StorePlayerId(result) }
    }

    fun deleteStoredPlayerId(playerId: Long, listener: AuthV4.AuthV4DeletePlayerIdListener?) {
        // Success is reported without any result from the removal, so an id that was never stored
        // also gets success.
        AuthV4Account.removePlayerInfoList(playerId)
        mainLooperHandler.post { listener?.onAuthV4DeletePlayerId(ResultAPI()) }
    }

    fun setAutoLoginEnabled(enabled: Boolean, listener: AuthV4.AuthV4SetAutoLoginEnabledListener) {
        // Updated in memory, then persisted; the listener gets the new value back.
        AuthV4Account.enableAutoLogin = enabled
        AuthV4Account.writeAutoLoginEnabled()
        mainLooperHandler.post { listener.onAuthV4SetAutoLoginEnabled(ResultAPI(), enabled) }
    }

    //----------------------------------------------------------------------------------------------[identity, age]
    fun getHashedDi(listener: AuthV4.AuthV4GetHashedDiListener) {
        (HiveModuleManager.getHiveModule(AdultConfirm::class.java.name) as? AdultConfirm)
            ?.getHashedDi { result, hashedDi -> listener.onAuthV4GetHashedDi(result, hashedDi) }
            ?: listener.onAuthV4GetHashedDi(ResultAPI(ResultAPI.DEVELOPER_ERROR, Code.CommonLibraryMissing, "HiveAdultConfirm library missing."), "")
    }

    /**
     * The identity found here is kept as recentIdentity, which the next sign-in exchanges for the
     * device check.
     */
    fun showIdentityVerification(listener: AuthV4.AuthV4ShowIdentityVerificationListener?) {
        (HiveModuleManager.getHiveModule(AdultConfirm::class.java.name) as? AdultConfirm)
            ?.show(HiveActivity.recentActivity, recentIdentity) { result, identity ->
                recentIdentity = identity
                // Null identity fields become "", so the listener never gets null strings; the
                // missing-module case below passes an empty Identity.
                listener?.onAuthV4ShowIdentityVerification(result, AuthV4.Identity().apply {
                    phoneCode = identity.phoneCode.orEmpty()
                    phoneNumber = identity.phoneNumber.orEmpty()
                    dateOfBirth = identity.dateOfBirth.orEmpty()
                    hashedDi = identity.hashedDi.orEmpty()
                })
            }
            ?: listener?.onAuthV4ShowIdentityVerification(ResultAPI(ResultAPI.DEVELOPER_ERROR, Code.CommonLibraryMissing, "HiveAdultConfirm library missing."), AuthV4.Identity())
    }

    fun checkAgeGate(useCloseButton: Boolean, listener: AuthV4.AuthV4AgeGateListener) {
        // The age-gate screen opens over the recent activity and reports to the listener itself.
        AgeGateCheck.show(HiveActivity.recentActivity, useCloseButton, listener)
    }

    fun getAgeRange(listener: AuthV4.AuthV4GetAgeRangeListener) {
        // The range is read inside a default-dispatcher coroutine, and the result is posted back
        // to the main looper.
        CoroutineScope(defaultDispatcher).launch {
            val (result, ageRange) = AgeRange.getAgeRange()
            mainLooperHandler.post { listener.onAuthV4GetAgeRange(result, ageRange) }
        }
    }

    /**
     * The range is read directly on the caller's thread; only the listener call is posted.
     */
    fun showAgeRangeUpdatePermission(description: String, listener: AuthV4.AuthV4GetAgeRangeListener) {
        val (result, ageRange) = AgeRange.showAgeRangeUpdatePermission(description)
        mainLooperHandler.post { listener.onAuthV4GetAgeRange(result, ageRange) }
    }

    //----------------------------------------------------------------------------------------------[after sign-in: agreement]
    /**
     * With the player as the agreement base, the server says which agreements this player still
     * has to see; with the account as base there is nothing to ask (null).
     */
    internal suspend fun agreementDetermineBasePlayer(playerInfo: AuthV4.PlayerInfo): Pair<ResultAPI, com.galvivo.protocol.provision.AgreementDetermineBasePlayer>? =
        if (ConfigurationImpl.isAgreementDetermineBaseAccount) null else AuthV4Network.Provision.agreementDetermineBasePlayer(playerInfo)

    /**
     * Sends the agreement of a player seen for the first time, and records the player in the
     * sent list on success.
     */
    internal suspend fun storeAgreementSent(playerInfo: AuthV4.PlayerInfo, agreementSentList: JSONObject) {
        // A failed addSetInfo returns before anything is recorded, so the same player is tried
        // again next time.
        if (AuthV4Network.Provision.addSetInfo(playerInfo).isFailure) return
        // The sent list is a JSONObject used as a set: the player id is the key and the value is
        // always "".
        agreementSentList.put(playerInfo.playerId.toString(), "")
        Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT, "true")
        Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST, agreementSentList.toString())
        Property.INSTANCE.writeProperties()
    }

    /**
     * With the account as the agreement base, the agreement counts from sign-in on: the lifecycle
     * hears of it and the promotion asks for its download info.
     */
    internal fun agreementDetermineBaseAccount() {
        HiveLifecycle.onAgreement()
        (HiveModuleManager.getHiveModule(HivePromotion::class.java.name) as? HivePromotion)?.requestDownloadInfo("v4", true)
    }

    // The early-failure reports of showAdultConfirm, resolveConflict and showChatbotInquiry.
    private fun notifyAdultConfirm(fApiName: String, result: ResultAPI, listener: AuthV4.AuthV4AdultConfirmListener) {
        // Logs the result as an API callback and then calls the listener; the caller picks the
        // thread.
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4AdultConfirm(result)
    }

    private fun notifyResolveConflict(fApiName: String, result: ResultAPI, listener: AuthV4.AuthV4ResolveConflictListener) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4ResolveConflict(result)
    }

    private fun notifyChatbotInquiry(fApiName: String, result: ResultAPI, listener: AuthV4.AuthV4ShowChatbotInquiryListener) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4ShowChatbotInquiry(result)
    }

    //----------------------------------------------------------------------------------------------
    override fun showAdultConfirm(listener: AuthV4.AuthV4AdultConfirmListener?) {
        // Checks listener, setup, in-progress and signed-in player, posting each failure. The
        // adult-confirm screen then opens with the player; the in-progress flag is not set for it.
        val fApiName = LoggerImpl.getCallMethodName(2)
        listener ?: return LoggerImpl.e(AuthV4.TAG, "[showAdultConfirm] AuthV4AdultConfirmListener is null")

        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showAdultConfirm] need setup first")
            val errAPI = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[showAdultConfirm] need setup first")

            mainLooperHandler.post {
                notifyAdultConfirm(fApiName, errAPI, listener)
            }
            return
        }

        if(isInProgressSign){
            LoggerImpl.w(AuthV4.TAG, "[selectConflict] Sign is already in progress.")
            val errAPI = ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "[selectConflict] Sign is already in progress.")

            mainLooperHandler.post {
                notifyAdultConfirm(fApiName, errAPI, listener)
            }
            return
        }

        val fPlayerInfo = playerInfo
        if (fPlayerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[selectConflict] Need sign in first.")
            val errAPI = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[selectConflict] Need sign in first.")
            mainLooperHandler.post {
                notifyAdultConfirm(fApiName, errAPI, listener)
            }
            return
        }

        // The clear-background extra is set so the screen opens without a white background flash.
        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", true)
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, AdultConfirmLifecycle(fPlayerInfo, fApiName, listener))
    }

    //----------------------------------------------------------------------------------------------[resolveConflict]
    override fun resolveConflict(listener: AuthV4.AuthV4ResolveConflictListener?) {
        LoggerImpl.i(AuthV4.TAG, "resolveConflict")
        val fApiName = LoggerImpl.getCallMethodName(2)

        // All three values are read before the checks, so every check and the logout work from one
        // consistent copy.
        val fLocalPlayerInfo = playerInfo
        val fConflictPlayerInfo = recentConflictPlayerInfo
        val fCustomSignInAuthKey = recentCustomSignInAuthKey

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[resolveConflict] AuthV4ResolveConflictListener is null.")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[resolveConflict] Need AuthV4 setup first.")
            val errAPI = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[resolveConflict] Need AuthV4 setup first.")
            Android.runOnMainThread { notifyResolveConflict(fApiName, errAPI, listener) }
            return
        }

        if (isInProgressSign) {
            LoggerImpl.w(AuthV4.TAG, "[resolveConflict] Sign is already in progress.")
            val errAPI = ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "[resolveConflict] Sign is already in progress.")
            Android.runOnMainThread { notifyResolveConflict(fApiName, errAPI, listener) }
            return
        }

        if (fLocalPlayerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[resolveConflict] Need sign in first.")
            val errAPI = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[resolveConflict] Need sign in first.")
            Android.runOnMainThread { notifyResolveConflict(fApiName, errAPI, listener) }
            return
        }

        // A guest conflict player is refused the same way as a missing one.
        if (fConflictPlayerInfo == null || fConflictPlayerInfo.isGuest) {
            LoggerImpl.w(AuthV4.TAG, "[resolveConflict] Conflict PlayerInfo is null.")
            val errAPI = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "[resolveConflict] Conflict PlayerInfo is null.")
            Android.runOnMainThread { notifyResolveConflict(fApiName, errAPI, listener) }
            return
        }

        // Only the first provider entry of the conflict player is used, taken from the custom map
        // when the conflict came from an auth-key sign-in.
        val providerInfo: AuthV4.ProviderInfo? = if (fCustomSignInAuthKey.isNullOrBlank()) {
            fConflictPlayerInfo.providerInfoData.values.firstOrNull()
        } else {
            fConflictPlayerInfo.customProviderInfoData.values.firstOrNull()
        }
        if (providerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[resolveConflict] Conflict ProviderInfo is null. ")
            val errAPI = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "[resolveConflict] Conflict ProviderInfo is null. ")
            Android.runOnMainThread { notifyResolveConflict(fApiName, errAPI, listener) }
            return
        }

        val providerType = providerInfo.providerType

        // Set before the logout; ResolveConflictLogoutListener gets the provider type and listener
        // and finishes the resolve.
        isInProgressSign = true
        // A null result here means no adapter exists for the type, so no logout was started.
        val logoutResult = AuthV4ProviderAdapter.getInstance(providerType)?.logout(ResolveConflictLogoutListener(providerType, fApiName, listener))
        // No adapter for this provider: the conflict is cleared without a logout
        if (logoutResult == null) {
            // With no logout to wait for, the conflict is cleared and the flag released at once,
            // and success is reported on the main thread.
            recentConflictPlayerInfo = null
            recentCustomSignInAuthKey = null
            isInProgressSign = false

            val msg = "[resolveConflict] $providerType Success (not instance)"
            LoggerImpl.w(AuthV4.TAG, msg)
            val errAPI = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, msg)
            Android.runOnMainThread { notifyResolveConflict(fApiName, errAPI, listener) }
            return
        }
    }

    //----------------------------------------------------------------------------------------------[selectConflict]
    override fun selectConflict(selectedPlayerId: Long, listener: AuthV4.AuthV4SignInListener?) {
        // Picks bind or switch from the selected id after the same checks as resolveConflict.
        // Example: current player 100 and conflict player 200; selecting 100 binds the conflict
        // provider to 100, and any other id switches to the conflict account.
        val fApiName = LoggerImpl.getCallMethodName(2)

        val fLocalPlayerInfo = playerInfo
        val fConflictPlayerInfo = recentConflictPlayerInfo
        val fCustomSignInAuthKey = recentCustomSignInAuthKey

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[selectConflict] AuthV4SignInListener is null.")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[selectConflict] Need AuthV4 setup first.")
            onSignInFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[selectConflict] Need AuthV4 setup first."), null, fApiName, listener)
            return
        }

        if(isInProgressSign){
            LoggerImpl.w(AuthV4.TAG, "[selectConflict] Sign is already in progress.")
            onSignInFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "[selectConflict] Sign is already in progress."), null, fApiName, listener)
            return
        }

        if (fLocalPlayerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[selectConflict] Need sign in first.")
            onSignInFinish(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[selectConflict] Need sign in first."), null, fApiName, listener)
            return
        }

        // Guest conflict players are refused as invalid conflict info.
        if (fConflictPlayerInfo == null || fConflictPlayerInfo.isGuest) {
            LoggerImpl.w(AuthV4.TAG, "[selectConflict] Conflict PlayerInfo is null.")
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "[selectConflict] Conflict PlayerInfo is null."), null, fApiName, listener)
            return
        }

        // With an auth key, the conflict is looked up in the custom provider map, since that is
        // where an auth-key sign-in keeps it.
        val providerInfo: AuthV4.ProviderInfo? = if (fCustomSignInAuthKey.isNullOrBlank()) {
            fConflictPlayerInfo.providerInfoData.values.firstOrNull()
        } else {
            fConflictPlayerInfo.customProviderInfoData.values.firstOrNull()
        }
        if (providerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[selectConflict] Conflict ProviderInfo is null. ")
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "[selectConflict] Conflict ProviderInfo is null. "), null, fApiName, listener)
            return
        }

        // Set before either path; both end in sign-in callbacks that go through onSignInFinish.
        isInProgressSign = true

        val isBindFamilyAccount = fLocalPlayerInfo.playerId == selectedPlayerId

        if (isBindFamilyAccount) {
            internalSelectConflictBind(fLocalPlayerInfo, fConflictPlayerInfo, providerInfo, fApiName, listener)
        } else {
            internalSelectConflictSwitch(fLocalPlayerInfo, providerInfo, fCustomSignInAuthKey, fApiName, listener)
        }
    }

    //----------------------------------------------------------------------------------------------[showChatbotInquiry]
    override fun showChatbotInquiry(additionalInfo: String, listener: AuthV4.AuthV4ShowChatbotInquiryListener?) {
        // No signed-in player is needed: a missing player or missing HIVE provider opens the
        // screen directly, as does an existing member session. Only a HIVE player without a stored
        // member session fetches one first through ChatbotInquiryCallback.
        val fApiName = LoggerImpl.getCallMethodName(2)
        val fPlayerInfo = playerInfo

        listener ?: return LoggerImpl.e(AuthV4.TAG, "[showChatbotInquiry] AuthV4ShowChatbotInquiryListener is null")

        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showChatbotInquiry] Need AuthV4 setup first.")

            val errAPI = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[showChatbotInquiry] Need AuthV4 setup first.")

            mainLooperHandler.post {
                notifyChatbotInquiry(fApiName, errAPI, listener)
            }
            return
        }

        val fProviderInfo = fPlayerInfo?.providerInfoData?.get(AuthV4.ProviderType.HIVE)
        val memberSession = Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)

        if (fProviderInfo == null || !memberSession.isNullOrBlank()) {
            internalShowChatbotInquiry(fApiName, additionalInfo, listener)
        } else {
            val callback = ChatbotInquiryCallback(fApiName, additionalInfo, listener)
            AuthV4Network.Membership.getSession(fPlayerInfo, callback)
        }
    }

    //----------------------------------------------------------------------------------------------[setFacebookPermission]
    override fun setFacebookPermission(permission: List<String>?) {
        // A null list is ignored and keeps the permission list set before.
        permission?.let{
            com.galvivo.core.Configuration.setFacebookPermissionList(it)
        }
    }

    /**
     * Replaces the pending conflict player from outside; resolveConflict, selectConflict and
     * showConflictSelection read it later.
     */
    override fun setRecentConflictPlayerInfo(playerInfo: AuthV4.PlayerInfo) {
        this.recentConflictPlayerInfo = playerInfo
    }

    /**
     * Checks listener, setup, in-progress, signed-in player, conflict player and that at least one
     * data map is given. It then sets the flag and builds the post body for the conflict-selection
     * screen. Each map is matched to the current or the conflict player by its "player_id".
     * Failures after the flag is set go through onSignInFinish, which clears it.
     */
    fun showConflictSelection(currentPlayerData: Map<String, Any>?,
                              conflictPlayerData: Map<String, Any>?,
                              listener: AuthV4.AuthV4SignInListener?) {

        val fApiName: String = LoggerImpl.getCallMethodName(2)
        val fPlayerInfo: AuthV4.ProfileInfo? = playerInfo
        val fRecentConflictPlayerInfo: AuthV4.PlayerInfo? = recentConflictPlayerInfo
        val fRecentCustomSignInAuthKey: String? = recentCustomSignInAuthKey

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showConflictSelection] AuthV4SignInListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] Need AuthV4 setup first")
            val signInResult = ResultAPI(ResultAPI.NEED_INITIALIZE, Code.AuthV4NotInitialized, "[showConflictSelection] Need AuthV4 setup first")
            onSignInFinish(signInResult, null, fApiName, listener)
            return
        }
        if (isInProgressSign) {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] Sign is already in progress")
            val signInResult = ResultAPI(ResultAPI.IN_PROGRESS, Code.AuthV4InProgress, "[showConflictSelection] Sign is already in progress")
            onSignInFinish(signInResult, null, fApiName, listener)
            return
        }
        if (fPlayerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] Need sign in first.")
            val signInResult = ResultAPI(ResultAPI.INVALID_SESSION, Code.AuthV4NeedSignIn, "[showConflictSelection] Need sign in first.")
            onSignInFinish(signInResult, null, fApiName, listener)
            return
        }
        if (fRecentConflictPlayerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] Conflict PlayerInfo is null.")
            val signInResult = ResultAPI(ResultAPI.INVALID_PARAM, Code.AuthV4InvalidConflictInfo, "[showConflictSelection] Conflict PlayerInfo is null.")
            onSignInFinish(signInResult, null, fApiName, listener)
            return
        }
        if (currentPlayerData == null && conflictPlayerData == null) {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] currentPlayerData, conflictPlayerData is null.")
            val signInResult = ResultAPI(ResultAPI.INVALID_PARAM, Code.AuthV4InvalidConflictInfo, "[showConflictSelection] currentPlayerData, conflictPlayerData is null.")
            onSignInFinish(signInResult, null, fApiName, listener)
            return
        }

        // RECENT CUSTOM_SIGN_IN 일때 구성
        val conflictProviderInfo: AuthV4.ProviderInfo?
        conflictProviderInfo = if (fRecentCustomSignInAuthKey != null && fRecentCustomSignInAuthKey.isNotBlank()) {
            // An auth-key conflict takes its provider from the custom provider map; otherwise the
            // first regular provider is used.
            fRecentConflictPlayerInfo.customProviderInfoData.values.firstOrNull()
        } else {
            fRecentConflictPlayerInfo.providerInfoData.values.firstOrNull()
        }
        if (conflictProviderInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] Conflict ProviderInfo is null. ")
            val signInResult = ResultAPI(ResultAPI.INVALID_PARAM, Code.AuthV4InvalidConflictInfo, "[showConflictSelection] Conflict ProviderInfo is null. ")
            onSignInFinish(signInResult, null, fApiName, listener)
            return
        }
        val provider: AuthV4.ProviderType = conflictProviderInfo.providerType
        // From here on, every exit goes through onSignInFinish or the screen, so the flag is
        // always released.
        isInProgressSign = true

        // Post Data 생성
        val did: String? = Property.INSTANCE.getValue(AuthV4Keys.DID)
        // putCI is applied to the empty object before the fields are added.
        val post: JSONObject = JSONObject().putCI()
        try {
            var conflictPlayerJson: JSONObject? = null
            var currentPlayerJson: JSONObject? = null
            if (currentPlayerData != null) {
                // "player_id" must be a Long: an Int such as 100, or a missing key, makes the cast
                // throw, and the catch reports AuthV4JsonException. A map whose id matches neither
                // player is ignored.
                val playerId = currentPlayerData["player_id"] as Long
                if (fPlayerInfo.playerId == playerId) {
                    currentPlayerJson = Android.mapToJSON(currentPlayerData) as JSONObject
                } else if (fRecentConflictPlayerInfo.playerId == playerId) {
                    conflictPlayerJson = Android.mapToJSON(currentPlayerData) as JSONObject
                }
            }
            // Checked after the current-player map, so if both maps carry the same id, this one
            // wins for that role.
            if (conflictPlayerData != null) {
                val playerId = conflictPlayerData["player_id"] as Long
                if (fPlayerInfo.playerId == playerId) {
                    currentPlayerJson = Android.mapToJSON(conflictPlayerData) as JSONObject
                } else if (fRecentConflictPlayerInfo.playerId == playerId) {
                    conflictPlayerJson = Android.mapToJSON(conflictPlayerData) as JSONObject
                }
            }

            post.put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            post.put(HiveKeys.KEY_did, did)
            post.put(HiveKeys.KEY_sdk_version, "4.22.0.4")
            post.put(HiveKeys.KEY_os_version, Android.getOSVersion())
            post.put(HiveKeys.KEY_os_api_level, Android.getOSVersionCode().toString())
            post.put(HiveKeys.KEY_os, Platform.platform)
            post.put(HiveKeys.KEY_device_model, Android.deviceModel)
            post.put(HiveKeys.KEY_country, Android.country)
            post.put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            // view_id follows from which roles were filled: both give "bs", only the current
            // player gives "bind", only the conflict player gives "switch", and neither throws
            // into the catch.
            when {
                (conflictPlayerJson != null && currentPlayerJson != null) -> post.put(HiveKeys.KEY_view_id, "bs")
                (currentPlayerJson != null && conflictPlayerJson == null) -> post.put(HiveKeys.KEY_view_id, "bind")
                (currentPlayerJson == null && conflictPlayerJson != null) -> post.put(HiveKeys.KEY_view_id, "switch")
                else -> throw Exception("currentPlayerData and conflictPlayerData are invaild.")
            }

            // The current player's data is always placed before the conflict player's in the data
            // array.
            val jsonArrPlayerData = JSONArray()
            currentPlayerJson?.let { jsonArrPlayerData.put(it) }
            conflictPlayerJson?.let { jsonArrPlayerData.put(it) }
            post.put(HiveKeys.KEY_data, jsonArrPlayerData)
        } catch (e: Exception) {
            if (Configuration.useLog) e.printStackTrace()
            val errorMessage = "[selectLogin] invalid post data: $e"
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val signInResult = ResultAPI(ResultAPI.INVALID_PARAM, Code.AuthV4JsonException, errorMessage)
            // onSignInFinish sees a failure with no player, so it releases the flag that was set
            // above.
            onSignInFinish(signInResult, null, fApiName, listener)
            return
        }

        // HiveUIActivity 띄우기 위한 호출
        val postData: String = post.toString()
        // ConflictSelectionLifecycle receives the body, the conflict provider type, the listener
        // and the API name.
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), ConflictSelectionLifecycle(postData, provider, listener, fApiName))
    }

    fun showDeviceManagement(listener: AuthV4.AuthV4ShowDeviceManagementListener) {
        LoggerImpl.i("[showDeviceManagement] show")
        val playerInfo = playerInfo
        // Treated as a guest when the U13 age gate is on, nobody is signed in, or the player is a
        // guest.
        val isGuest = com.galvivo.core.Configuration.ageGateU13 || playerInfo == null || playerInfo.isGuest

        (HiveModuleManager.getHiveModule(DeviceManagement::class.java.name) as? DeviceManagement)
            ?.run {
                // With the module present, the screen gets the current lifecycle account and
                // reports through DeviceManagementCallback; otherwise DEVELOPER_ERROR is reported
                // directly on the caller's thread.
                show(
                    HiveActivity.getRecentActivity(),
                    HiveLifecycle.getAccount(),
                    isGuest,
                    DeviceManagementCallback(listener)
                )
            }
            ?: listener.onAuthV4ShowDeviceManagement(ResultAPI(
                ResultAPI.DEVELOPER_ERROR,
                Code.CommonLibraryMissing,
                "HiveDeviceManagement"))
    }

    /**
     * Needs setup only. A HIVE player without a stored member session fetches one first through
     * InquiryCallback; every other case opens the inquiry screen directly.
     */
    override fun showInquiry(listener: AuthV4.AuthV4ShowInquiryListener?) {
        val fApiName: String = LoggerImpl.getCallMethodName(2)

        val fPlayerInfo: AuthV4.PlayerInfo? = playerInfo
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showInquiry] AuthV4ShowInquiryListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showInquiry] Need AuthV4 setup first.")
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, Code.AuthV4NotInitialized, "[showInquiry] Need AuthV4 setup first.")
            mainLooperHandler.post {
                LoggerImpl.i("$fApiName $result")
                listener.onAuthV4ShowInquiry(result)
            }
            return
        }

        // CASE: Membership 로그인 이고 session 값이 없을 때 HiveMember Session 요청
        val membershipProvider: AuthV4.ProviderInfo? = fPlayerInfo?.providerInfoData?.get(AuthV4.ProviderType.HIVE)
        val pHiveSession: String? = Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)
        // Example: a player with only a GOOGLE provider skips the session request even when no
        // session is stored.
        val requestHiveSession: Boolean = (membershipProvider != null && (pHiveSession == null || pHiveSession.isBlank()))
        if (requestHiveSession) {
            AuthV4Network.Membership.getSession(fPlayerInfo, InquiryCallback(fApiName, listener))
        } else {
            internalShowInquiry(fApiName, listener)
        }
    }

    /**
     * Needs setup plus either a stored member session or a HIVE player. With a session the screen
     * opens at once, a HIVE player without one fetches it first, and any other case is told
     * INVALID_SESSION/AuthV4NeedSignIn.
     */
    override fun showMyInquiry(listener: AuthV4.AuthV4ShowMyInquiryListener?) {
        val fApiName: String = LoggerImpl.getCallMethodName(2)

        val fPlayerInfo: AuthV4.PlayerInfo? = playerInfo
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showMyInquiry] AuthV4ShowMyInquiryListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showMyInquiry] Need AuthV4 setup first.")
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, Code.AuthV4NotInitialized, "[showMyInquiry] Need AuthV4 setup first.")
            mainLooperHandler.post {
                LoggerImpl.i("$fApiName $result")
                listener.onAuthV4ShowMyInquiry(result)
            }
            return
        }

        val hiveSession: String? = Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)
        if (!hiveSession.isNullOrBlank())
            internalShowMyInquiry(fApiName, listener)
        else {
            val membershipProvider: AuthV4.ProviderInfo? = fPlayerInfo?.providerInfoData?.get(AuthV4.ProviderType.HIVE)

            // CASE: Membership 로그인 일 때 HiveMember Session 요청
            if (membershipProvider != null) {
                AuthV4Network.Membership.getSession(fPlayerInfo, MyInquiryCallback(fApiName, listener))
            }
            // CASE: not Membership 로그인 일 때 호출
            else {
                mainLooperHandler.post {
                    val result = ResultAPI(ResultAPI.INVALID_SESSION, Code.AuthV4NeedSignIn, "[showMyInquiry] Need membership sign in.")
                    LoggerImpl.i("$fApiName $result")
                    listener.onAuthV4ShowMyInquiry(result)
                }
            }
        }
    }

    /**
     * Checks listener, setup, signed-in player and a positive player id. A HIVE player without a
     * stored HIVE_SESSION fetches one through ProfileCallback; anyone else opens the profile
     * screen directly.
     */
    override fun showProfile(playerId: Long, listener: AuthV4.AuthV4ShowProfileListener?) {
        val fApiName: String = LoggerImpl.getCallMethodName(2)

        val fPlayerInfo: AuthV4.PlayerInfo? = playerInfo
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showProfile] AuthV4SignInListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showProfile] Need AuthV4 setup first")
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, Code.AuthV4NotInitialized, "[showProfile] Need AuthV4 setup first")
            mainLooperHandler.post {
                LoggerImpl.i("$fApiName $result")
                listener.onAuthV4ShowProfile(result)
            }
            return
        }
        if (fPlayerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[connect] Need sign in first.")
            val result = ResultAPI(ResultAPI.INVALID_SESSION, Code.AuthV4NeedSignIn, "[connect] Need sign in first.")
            mainLooperHandler.post {
                LoggerImpl.i("$fApiName $result")
                listener.onAuthV4ShowProfile(result)
            }
            return
        }
        // Ids 0 and below are refused with AuthV4InvalidParamPlayerID.
        if (playerId <= 0L) {
            val errorMsg = "[showProfile] invalid player id - $playerId"
            LoggerImpl.w(AuthV4.TAG, errorMsg)
            val result = ResultAPI(ResultAPI.INVALID_PARAM, Code.AuthV4InvalidParamPlayerID, errorMsg)
            mainLooperHandler.post {
                LoggerImpl.i("$fApiName $result")
                listener.onAuthV4ShowProfile(result)
            }
            return
        }

        // CASE: Membership 로그인 이고 session 값이 없을 때 HiveMember Session 요청
        val membershipProvider: AuthV4.ProviderInfo? = fPlayerInfo.providerInfoData[AuthV4.ProviderType.HIVE]
        // This reads HIVE_SESSION, while the inquiry screens read HIVE_MEMBER_SESSION.
        val pHiveSession: String? = Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION)
        val requestHiveSession: Boolean = (membershipProvider != null && (pHiveSession == null || pHiveSession.isBlank()))
        if (requestHiveSession) {
            AuthV4Network.Membership.getSession(fPlayerInfo, ProfileCallback(fApiName, fPlayerInfo, playerId, listener))
        } else {
            internalShowProfile(fApiName, HiveActivity.getRecentActivity(), fPlayerInfo, playerId, listener)
        }
    }

    /**
     * Opens the sign-in screen, but only when no saved or in-memory session exists and no sign
     * step is running. The flag is set before the post body is built, and a build failure clears
     * it again through onSignInFinish.
     */
    fun showSignIn(listener: AuthV4.AuthV4SignInListener?) {
        val fApiName: String = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showSignIn] AuthV4SignInListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showSignIn] Need AuthV4 setup first")
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, Code.AuthV4NotInitialized, "[showSignIn] Need AuthV4 setup first")
            onSignInFinish(result, null, fApiName, listener)
            return
        }
        if (isInProgressSign) {
            LoggerImpl.w(AuthV4.TAG, "[showSignIn] Sign is already in progress")
            val result = ResultAPI(ResultAPI.IN_PROGRESS, Code.AuthV4InProgress, "[showSignIn] Sign is already in progress")
            onSignInFinish(result, null, fApiName, listener)
            return
        }

        // 이미 로그인 상태 여부 체크
        val existSession = AuthV4.PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)) != null || playerInfo != null
        // Either a restorable saved player or an in-memory player blocks the screen with
        // AuthV4SessionExist.
        if (existSession) {
            LoggerImpl.w(AuthV4.TAG, "[showSignIn] Already sign in or Exist remain session. please SignOut or SignIn first.")
            val result = ResultAPI(ResultAPI.RESPONSE_FAIL, Code.AuthV4SessionExist, "[showSignIn] Already sign in or Exist remain session. please SignOut or SignIn first.")
            onSignInFinish(result, null, fApiName, listener)
            return
        }

        isInProgressSign = true

        val did: String? = Property.INSTANCE.getValue(AuthV4Keys.DID)
        val post: JSONObject = JSONObject().putCI()

        // Stored agreed data is sent with the body; a blank value, or one that cannot be parsed,
        // is sent as null.
        val agreementData: JSONArray? = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)?.let {
            try {
                if (it.isNotBlank()) JSONArray(it) else null
            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
                null
            }
        }

        // Post Data 생성
        try {
            post.put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            post.put(HiveKeys.KEY_did, did)
            post.put(HiveKeys.KEY_sdk_version, "4.22.0.4")
            post.put(HiveKeys.KEY_os_version, Android.getOSVersion())
            post.put(HiveKeys.KEY_os_api_level, Android.getOSVersionCode().toString())
            post.put(HiveKeys.KEY_os, Platform.platform)
            post.put(HiveKeys.KEY_device_model, Android.deviceModel)
            post.put(HiveKeys.KEY_country, Android.country)
            post.put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            // JSONObject.NULL keeps the agreement key in the body with a null value, whereas a
            // plain null would remove the key.
            post.put(HiveKeys.KEY_agreement, agreementData ?: JSONObject.NULL)
        } catch (e: Exception) {
            val errorMessage = "[showSignIn] invalid post data. $e"
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val result = ResultAPI(ResultAPI.INVALID_PARAM, Code.AuthV4JsonException, errorMessage)
            onSignInFinish(result, null, fApiName, listener)
            return
        }

        // HiveUIActivity 띄우기 위한 호출
        val postData = post.toString()
        // SignInLifecycle receives the body, the API name and the listener and reports the
        // sign-in.
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), SignInLifecycle(postData, fApiName, listener))
    }

    /**
     * Needs setup and no terms page already open; the page uses the review URL stored by the
     * agreement step, or "" when none was stored.
     */
    fun showTerms(listener: AuthV4.AuthV4ShowTermsListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(TAG, "[showTerms] AuthV4ShowTermsListener is null")
            return
        }

        if (!isSetup) {
            val message = "[showTerms] Need AuthV4 setup first."
            LoggerImpl.w(TAG, message)

            val result =
                ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, message)

            mainLooperHandler.post {
                listener.onAuthV4ShowTerms(result)
            }

            return
        }

        if (isInProgressTerms) {
            val message = "[showTerms] is in progress."
            LoggerImpl.w(TAG, message)

            val result =
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, message)
            // Unlike the other errors here, this one is reported directly on the caller's thread,
            // not posted.
            listener.onAuthV4ShowTerms(result)

            return
        }
        // Until the terms page goes away, every later showTerms call gets IN_PROGRESS.
        isInProgressTerms = true

        val url = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_REVIEW_URL) ?: ""

        LoggerImpl.d(TAG, "[showTerms] reviewUrl: $url")

        // The terms page reports to the listener when it closes (or fails to load); the flag is
        // cleared when its activity goes away.
        HiveUiActivity.launch(HiveActivity.recentActivity, TermsLifecycle(url, listener, fApiName))
    }

    fun onStart(activity: Activity) {
    }

    fun onStop(activity: Activity) {
    }

    @Synchronized
    fun signIn(
        providerType: AuthV4.ProviderType,
        listener: AuthV4.AuthV4SignInListener?
    ) {
        // Same sign-in with no web token, so a GUEST sign-in asks for a recaptcha token first.
        signIn(providerType, null, listener)
    }

    @Synchronized
    fun signIn(
        providerType: AuthV4.ProviderType,
        tokenFromWeb: String?,
        listener: AuthV4.AuthV4SignInListener?
    ) {
        // Checks listener, setup, in-progress, then whether the saved session fits the type: a
        // saved player with any type other than AUTO gives AuthV4SessionExist, and AUTO with no
        // saved player gives AuthV4SessionNotExist. It then sets the flag and sends AUTO to the
        // saved-player path, GUEST to guest sign-in, and every other type to provider login.
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(TAG, "[SignIn] AuthV4SignInListener is null")
            return
        }

        if (!isSetup) {
            val message = "[SignIn] Need AuthV4 setup first"
            LoggerImpl.w(TAG, message)

            onSignInFinish(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.AuthV4NotInitialized,
                    message
                ), null, fApiName, listener
            )
            return
        }

        if (isInProgressSign) {
            val message = "[SignIn] Sign is already in progress"
            LoggerImpl.w(TAG, message)

            onSignInFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, message),
                null,
                fApiName,
                listener
            )
            return
        }

        val playerInfoString = Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)
        // The saved value is deserialized only for this check; a value that cannot be restored
        // counts as no saved session.
        val deserialize = AuthV4.PlayerInfo.deserialize(playerInfoString)
        if (deserialize != null && providerType != AuthV4.ProviderType.AUTO) {
            val message = "[SignIn] Exist remain session. please SignOut first."
            LoggerImpl.w(TAG, message)

            onSignInFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthV4SessionExist,
                    message
                ), null, fApiName, listener
            )
            return
        } else if (deserialize == null && providerType == AuthV4.ProviderType.AUTO) {
            val message = "[SignIn] Does not exist remain session. please SignIn Provider."
            LoggerImpl.w(TAG, message)

            onSignInFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthV4SessionNotExist,
                    message
                ), null, fApiName, listener
            )
            return
        }

        // Every path below ends in onSignInFinish, directly or through a callback, and that is
        // where the flag is released.
        isInProgressSign = true

        when (providerType) {
            AuthV4.ProviderType.AUTO -> {
                internalSignInPlayer(fApiName, listener)
            }

            AuthV4.ProviderType.GUEST -> {
                if (tokenFromWeb.isNullOrBlank()) {
                    // Without a web token, a reCAPTCHA token is requested first; guest sign-in then
                    // goes ahead with whatever token (or none) came back.
                    Recaptcha.execute(SignInRecaptchaCallback(fApiName, listener))
                } else {
                    LoggerImpl.d(TAG, "[reCAPTCHA] Exist reCAPTCHA web token.")

                    internalSignInGuest(fApiName, tokenFromWeb, listener)
                }
            }

            // The listed types and the else branch both go to signInProvider; a type without an
            // adapter, AUTO and GUEST excepted, ends there with CommonLibraryMissing.
            AuthV4.ProviderType.APPLE,
            AuthV4.ProviderType.GOOGLE,
            AuthV4.ProviderType.FACEBOOK,
            AuthV4.ProviderType.VK,
            AuthV4.ProviderType.WECHAT,
            AuthV4.ProviderType.QQ,
            AuthV4.ProviderType.HIVE,
            AuthV4.ProviderType.SIGNIN_APPLE,
            AuthV4.ProviderType.HUAWEI,
            AuthV4.ProviderType.WEIBO -> {
                signInProvider(fApiName, providerType, listener)
            }

            else -> {
                signInProvider(fApiName, providerType, listener)
            }
        }
    }

    @Synchronized
    fun signInWithAuthKey(
        authKey: String?,
        listener: AuthV4.AuthV4SignInListener?
    ) {
        // Checks listener, setup, in-progress, a non-blank key and that no saved session exists,
        // then sets the flag and asks whether the key already has a player.
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(TAG, "[signInWithAuthKey] AuthV4SignInListener is null")
            return
        }

        if (!isSetup) {
            val message = "[signInWithAuthKey] Need AuthV4 setup first"
            LoggerImpl.w(TAG, message)

            onSignInFinish(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized,
                    message
                ), null, fApiName, listener
            )
            return
        }

        if (isInProgressSign) {
            val message = "[signInWithAuthKey] Sign is already in progress"
            LoggerImpl.w(TAG, message)

            onSignInFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, message),
                null,
                fApiName,
                listener
            )
            return
        }

        if (authKey.isNullOrBlank()) {
            val message = "[signInWithAuthKey] this AUTH KEY is invalid. : $authKey"
            LoggerImpl.w(TAG, message)

            onSignInFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthV4InvalidParam,
                    message
                ), null, fApiName, listener
            )
            return
        }

        val playerInfoString = Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)
        val deserialize = AuthV4.PlayerInfo.deserialize(playerInfoString)
        if (deserialize != null) {
            val message = "[signInWithAuthKey] Exist remain session. please SignOut first."
            LoggerImpl.w(TAG, message)

            onSignInFinish(
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4SessionExist, message),
                null,
                fApiName,
                listener
            )
            return
        }

        isInProgressSign = true

        // The String-typed overload is chosen here; the other processGamerId takes a provider
        // adapter.
        processGamerId(authKey, fApiName, listener)
    }

    internal fun processGamerId(
        authKey: String,
        fApiName: String,
        listener: AuthV4.AuthV4SignInListener?
    ) {
        LoggerImpl.i(TAG, "processGamerId(authKey)")
        // CustomGamerIdHandler receives the key and goes on with the custom sign-in.
        AuthV4Network.isGamerId(authKey, CustomGamerIdHandler(authKey, fApiName, listener))
    }

    @Synchronized
    fun signOut(listener: AuthV4.AuthV4SignOutListener?) {
        // Checks listener, setup and in-progress. It then sets the flag, clears the player in
        // memory and on disk, and logs out every provider.
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(TAG, "[signOut] AuthV4SignOutListener is null")
            return
        }

        if (!isSetup) {
            val message = "[signOut] Need AuthV4 setup first"
            LoggerImpl.w(TAG, message)

            onSignOutFinish(
                ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, message),
                fApiName,
                listener)
            return
        }

        if (isInProgressSign) {
            val message = "[signOut] Sign is already in progress"
            LoggerImpl.w(TAG, message)

            onSignOutFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, message),
                fApiName,
                listener)
            return
        }

        isInProgressSign = true

        // The session is cleared before any provider logout, so it is gone even if a logout fails
        // or never answers.
        setPlayerInfo(null)
        Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, "")

        Property.INSTANCE.writeProperties()

        // The provider logout result is ignored; the listener is told that sign-out succeeded.
        AuthV4ProviderAdapter.allLogout(SignOutProviderListener(fApiName, listener))
    }

    /**
     * Disconnects by provider name, which may be a known type or a custom provider name. Checks
     * run in this order: listener, setup, non-blank name, in-progress, signed-in player, then that
     * the provider is connected; each failure is posted through onDisconnectFinish.
     */
    @Synchronized
    fun disconnect(
        displayProviderName: String?,
        listener: AuthV4.AuthV4DisconnectListener?
    ) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        val authV4Player = playerInfo

        if (listener == null) {
            LoggerImpl.e(
                TAG,
                "[disconnect] AuthV4DisconnectListener is null."
            )

            return
        }

        if (!isSetup) {
            val message = "[disconnect] Need AuthV4 setup first."
            LoggerImpl.w(TAG, message)

            onDisconnectFinish(
                ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, message),
                fApiName,
                listener
            )

            return
        }

        if (displayProviderName.isNullOrBlank()) {
            val message = "[disconnect] ProviderType is null."
            LoggerImpl.w(TAG, message)

            onDisconnectFinish(
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidProviderType, message),
                fApiName,
                listener
            )

            return
        }

        if (isInProgressSign) {
            val message = "[disconnect] Sign is already in progress."
            LoggerImpl.w(TAG, message)

            onDisconnectFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, message),
                fApiName,
                listener
            )

            return
        }

        if (authV4Player == null) {
            val message = "[disconnect] Need sign in first."
            LoggerImpl.w(TAG, message)

            onDisconnectFinish(
                ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, message),
                fApiName,
                listener
            )

            return
        }

        // A name that maps to a known type is looked up in providerInfoData; a name that maps to
        // none is looked up by its raw text in customProviderInfoData.
        val providerType: AuthV4.ProviderType? = AuthV4.ProviderType.getProviderType(displayProviderName)

        val providerInfo: AuthV4.ProviderInfo? = if (providerType != null) {
            authV4Player.providerInfoData[providerType]
        } else {
            authV4Player.customProviderInfoData[displayProviderName]
        }

        // A provider that is not connected gives AuthV4ProviderAlreadyDisconnected.
        if (providerInfo == null) {
            val message = "[disconnect] this provider type is already disconnected, connect first."
            LoggerImpl.w(TAG, message)

            onDisconnectFinish(
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4ProviderAlreadyDisconnected, message),
                fApiName,
                listener
            )

            return
        }

        isInProgressSign = true
        // DisconnectResponseCallback gets the possibly null type, the player and the raw name, so
        // it can handle custom providers as well.
        AuthV4Network.disconnect(authV4Player, providerInfo,
            DisconnectResponseCallback(providerType, authV4Player, displayProviderName ?: "", fApiName, listener))
    }

    /**
     * One agreement entry passed from processAgreement to the agreement screen and back. It is
     * Parcelable, so it can travel in an Intent or Bundle; only ten of its fields are parceled.
     */
    class Agreement : DataModel, Parcelable {
        var did: String? = null
        var country: String? = null
        var show: Boolean = false
        /**
         * Nullable because reading back a missing or unknown view-mode value gives null.
         */
        var VIEWMODE: ViewMode? = null
        var type: String? = null
        var url: String? = null
        var groupCode: String? = null
        /**
         * Defaults to 0 here, while processAgreement passes -1 when the server sends no version.
         */
        var version: Int = 0
        var reviewUrl: String? = null
        var scheme: String? = null
        /**
         * parameter and agreementExUrl are not written to the parcel, so a parceled copy has both
         * null.
         */
        var parameter: MutableMap<String, String>? = null
        var agreementExUrl: String? = null

        /**
         * Ten-argument form used by processAgreement; agreementExUrl stays null.
         */
        constructor(did: String?, country: String?, show: Boolean, VIEWMODE: ViewMode, type: String?
                    , url: String?, groupCode: String?, version: Int, reviewUrl: String?, scheme: String?)
                : super() {
            this.did = did
            this.country = country
            this.show = show
            this.VIEWMODE = VIEWMODE
            this.type = type
            this.url = url
            this.groupCode = groupCode
            this.version = version
            this.reviewUrl = reviewUrl
            this.scheme = scheme
        }

        /**
         * Same as the ten-argument form, plus agreementExUrl.
         */
        constructor(did: String?, country: String?, show: Boolean, VIEWMODE: ViewMode, type: String?
                    , url: String?, groupCode: String?, version: Int, reviewUrl: String?, scheme: String?
                    , agreementExUrl: String?) : super() {
            this.did = did
            this.country = country
            this.show = show
            this.VIEWMODE = VIEWMODE
            this.type = type
            this.url = url
            this.groupCode = groupCode
            this.version = version
            this.reviewUrl = reviewUrl
            this.scheme = scheme
            this.agreementExUrl = agreementExUrl
        }

        /**
         * agreementExUrl and parameter are not included in this text.
         */
        override fun toString(): String {
            return "Agreement : \n" +
                    "  did: $did\n" +
                    "  country: $country\n" +
                    "  show: $show\n" +
                    "  VIEWMODE: $VIEWMODE\n" +
                    "  type: $type\n" +
                    "  url: $url\n" +
                    "  groupCode: $groupCode\n" +
                    "  version: $version\n" +
                    "  reviewUrl: $reviewUrl\n" +
                    "  scheme: $scheme\n"
        }

        /**
         * The string values match the server's view_mode field; the companion map turns such a
         * string back into the constant.
         */
        enum class ViewMode(val value: String) {
            REQUIRE("require"),
            OPTION("option");

            companion object {
                /**
                 * Filled once in the companion's init block, from each constant's value to that
                 * constant.
                 */
                private val map = HashMap<String, ViewMode>()
                init {
                    values().forEach {
                        map[it.value] = it
                    }
                }

                /**
                 * Returns null for a null or unknown key; processAgreement then falls back to
                 * OPTION.
                 */
                fun getViewMode(key: String?): ViewMode? = map[key]
            }
        }

        /**
         * Rebuilds an instance from a parcel in the same field order that writeToParcel used.
         */
        constructor(parcel: Parcel) : super() {
            readFromParcel(parcel)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The read order must stay exactly the same as the write order in writeToParcel; any
         * change to one needs the same change to the other.
         */
        private fun readFromParcel(parcel: Parcel) {
            did = parcel.readString()
            country = parcel.readString()
            // show is stored as an int: 1 means true, and any other value means false.
            show = parcel.readInt() == 1
            // An unknown value gives null through getViewMode rather than throwing.
            VIEWMODE = ViewMode.getViewMode(parcel.readString())
            type = parcel.readString()
            url = parcel.readString()
            groupCode = parcel.readString()
            version = parcel.readInt()
            reviewUrl = parcel.readString()
            scheme = parcel.readString()
        }

        /**
         * Writes the ten fields in the order that readFromParcel reads them back.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(did)
            dest.writeString(country)
            dest.writeInt(if (show) 1 else 0)
            // A null view mode is written as a null string and comes back as null.
            dest.writeString(VIEWMODE?.value)
            dest.writeString(type)
            dest.writeString(url)
            dest.writeString(groupCode)
            dest.writeInt(version)
            dest.writeString(reviewUrl)
            dest.writeString(scheme)
        }

        /**
         * Naming the companion CREATOR produces the static CREATOR field that Android's Parcelable
         * loading looks for.
         */
        companion object CREATOR : Parcelable.Creator<Agreement> {
            override fun createFromParcel(parcel: Parcel): Agreement {
                return Agreement(parcel)
            }

            /**
             * Gives a null-filled array of the requested size.
             */
            override fun newArray(size: Int): Array<Agreement?> {
                return arrayOfNulls(size)
            }
        }
    }
}
