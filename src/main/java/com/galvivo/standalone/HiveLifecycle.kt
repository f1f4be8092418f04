/*
 * Keeps one process-wide object that holds the current account, the device id, the SDK setup flags
 * and the network state, and passes lifecycle events on to registered listeners. Each event method
 * first updates the shared account and the stored properties, then notifies the listeners in the
 * order they were registered. The device id and the most recent signed-in account are written
 * through Property on every change, so they outlast the process. On first access the object
 * registers a default-network callback that keeps networkAvailable current and forwards each
 * change to the listeners.
 */
package com.galvivo.standalone

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import androidx.core.content.ContextCompat
import com.galvivo.auth.AuthVerifier
import com.galvivo.base.Android
import com.galvivo.base.DataModel
import com.galvivo.base.Property
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.OauthToken
import com.galvivo.core.Platform
import com.galvivo.core.asBytes
import com.galvivo.logger.LoggerImpl
import java.io.Serializable
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * Short alias used to name the object's members from inside the anonymous network callback.
 */
private typealias HLC = HiveLifecycle

@Suppress("unused")
object HiveLifecycle
{
    @JvmStatic
    fun registerHiveLifecycleListeners(listener: HiveLifecycleListener) {
        // The queue allows duplicates, so a listener registered twice is notified twice per event.
        // It also tolerates changes made while an event is being dispatched.
        hiveLifecycleList += listener
    }

    @JvmStatic
    fun unregisterActivityLifecycleListeners(listener: HiveLifecycleListener) {
        // Removes only one occurrence of the listener.
        hiveLifecycleList -= listener
    }

    // A denied permission or a missing ConnectivityManager is only logged. The object still
    // initializes, and networkAvailable then keeps the value it started with.
    private fun registerNetworkCallback(context: Context = HiveCoreInitializer.initContext,
        callback: ConnectivityManager.NetworkCallback = networkCallback
    ) {
        try {
            if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED)
                // Checked up front because registering a default-network callback without this
                // permission throws a SecurityException.
                throw Exception("ACCESS_NETWORK_STATE Permission denied.")

            ContextCompat.getSystemService(context, ConnectivityManager::class.java)
                ?.registerDefaultNetworkCallback(callback)
                ?: throw Exception("getSystemService(ConnectivityManager) failed.")
        } catch (e: Throwable) {
            LoggerImpl.w("[HiveLifecycle] registerNetworkCallback failed. $e")
        }
    }

    // Unregistering a callback that was never registered throws, and that is caught and logged
    // like the other failures.
    internal fun unregisterNetworkCallback(
        context: Context = HiveCoreInitializer.initContext,
        callback: ConnectivityManager.NetworkCallback = networkCallback
    ) {
        try {
            if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED)
                throw Exception("ACCESS_NETWORK_STATE Permission denied.")

            ContextCompat.getSystemService(context, ConnectivityManager::class.java)
                ?.unregisterNetworkCallback(callback)
                ?: throw Exception("getSystemService(ConnectivityManager) failed.")
        } catch (e: Throwable) {
            LoggerImpl.w("[HiveLifecycle] unregisterNetworkCallback failed. $e")
        }
    }

    // Both accessors read accountBacking on every call, so after setAccount they return the new
    // instance. References taken earlier still point at the old one.
    fun getAccount(): HiveAccount = account
    @get:JvmName("accountValue")
    val account: HiveAccount get() = accountBacking

    // A stored value that is blank is treated as no id and gives null.
    fun getDid(): String? = Property.INSTANCE
        .getValue(hlcKey_did)?.takeIf(String::isNotBlank)

    val recentHiveAccount: HiveAccount? @JvmName("recentHiveAccountValue") get() = getRecentHiveAccount()

    // A deserialization failure, or a stored object that is not a HiveAccount, gives null instead
    // of an exception.
    fun getRecentHiveAccount(): HiveAccount? = kotlin.runCatching {
        Property.INSTANCE.getValue(hlcKey_recentHiveAccount)
            ?.let { Android.deserialize(it) } as? HiveAccount
    }.getOrElse { null }

    fun isSdkSetup() = isInitializeSdkV1 || isInitializeSdkV4 || isSetup
    fun isSignIn() = !isSignOut()
    // An account counts as signed out only when both vid and uid are null or blank. For example,
    // uid "42" with vid null is signed in.
    fun isSignOut() = account.run { vid.isNullOrBlank() && uid.isNullOrBlank() }

    fun onAgreement() = hiveLifecycleList.forEach(HiveLifecycleListener::onAgreement)

    // vidType becomes "v0" while isStandAlone is true and "v1" once setup has cleared it.
    fun onInitializeFinished(isSdkV1: Boolean = false) {
        if (isSdkV1) isInitializeSdkV1 = true else isInitializeSdkV4 = true
        account.did = getDid()
        account.vidType = if (isStandAlone) "v0" else "v1"
        hiveLifecycleList.forEach(HiveLifecycleListener::onInitializeFinished)
    }

    fun onNetworkAvailable(isAvailable: Boolean) = hiveLifecycleList
        .forEach { it.onNetworkAvailable(isAvailable) }

    fun onProcessUri(uri: String) = hiveLifecycleList.forEach { it.onProcessUri(uri) }

    // Clears the identity fields but keeps did and vidType. Unlike onSignOut, it leaves the stored
    // recent account in place.
    fun onReset() {
        account.reset()
        hiveLifecycleList.forEach(HiveLifecycleListener::onReset)
    }

    // Only setStandAlone can turn standalone mode back on after this.
    fun onSetupFinished() {
        isStandAlone = false
        isSetup = true
        account.did = getDid()
        account.vidType = "v4"
        hiveLifecycleList.forEach(HiveLifecycleListener::onSetupFinished)
    }

    // setAccount stores a copy, so listeners and the persisted copy receive the caller's object,
    // not the instance that account returns.
    fun onSignIn(hiveAccount: HiveAccount) {
        setAccount(hiveAccount)
        Property.INSTANCE.setValue(hlcKey_recentHiveAccount,
            Android.serialize(hiveAccount))
        Property.INSTANCE.writeProperties()
        hiveLifecycleList.forEach { it.onSignIn(hiveAccount) }
    }

    // Clears the fields on the current instance in place, so earlier references to account see the
    // sign-out too.
    fun onSignOut() {
        account.vid = null
        account.uid = null
        account.vidSession = null
        account.uidSession = null
        account.oauthToken = null
        Property.INSTANCE.removeValue(hlcKey_recentHiveAccount)
        Property.INSTANCE.writeProperties()
        hiveLifecycleList.forEach(HiveLifecycleListener::onSignOut)
    }

    // did always comes from storage, not from value. A null or blank vidType keeps the previous
    // one; for example, previous "v4" with value.vidType "" stays "v4".
    fun setAccount(value: HiveAccount) {
        val vidType: String? = accountBacking.vidType
        accountBacking = HiveAccount().apply {
            vid = value.vid
            uid = value.uid
            did = getDid()
            this.vidType = value.vidType?.takeIf(String::isNotBlank) ?: vidType
            vidSession = value.vidSession
            uidSession = value.uidSession
            oauthToken = value.oauthToken
        }
    }

    /** Downloads or updates the device id through the sign-in's verifier, then calls back. */
    fun requestDid(listener: () -> Unit) = AuthVerifier.verifier(listener)

    // A null or blank value is ignored, so this cannot clear the stored id.
    fun setDid(value: String?) {
        if (value.isNullOrBlank()) return

        Property.INSTANCE.setValue(hlcKey_did, value)
        Property.INSTANCE.writeProperties()
        account.did = value
    }

    var did: String?
        @JvmName("didValue") get() = getDid()
        @JvmName("didValue") set(value) = setDid(value)

    fun getHiveConfigProviders(): JSONObject? = hiveConfigProviders
    fun setHiveConfigProviders(value: JSONObject?) { hiveConfigProviders = value }
    @set:JvmName("hiveConfigProvidersValue")
    @get:JvmName("hiveConfigProvidersValue")
    var hiveConfigProviders: JSONObject? = null

    fun setC2SGuest(value: Boolean) { isC2SGuest = value }
    @set:JvmName("isC2SGuestValue")
    var isC2SGuest = false
    fun isInitializeSdkV1() = isInitializeSdkV1
    @get:JvmName("isInitializeSdkV1Value")
    var isInitializeSdkV1 = false
        private set
    var isInitializeSdkV4 = false
        private set
    var isSetup = false
        private set

    // Evaluated once when the object initializes; after that only the network callback changes it.
    var networkAvailable = Platform.readNetworkType() != "notConnected"

    fun isStandAlone() = isStandAlone
    fun setStandAlone(value: Boolean) { isStandAlone = value }
    @get:JvmName("isStandAloneValue") @set:JvmName("isStandAloneValue")
    var isStandAlone = false

    // **************************************************************************************
    // ************************************* Backing Field **********************************
    // **************************************************************************************
    private const val hlcKey_did = "hlc.did"
    private const val hlcKey_recentHiveAccount = "hlc.recent_hive_account"

    private var accountBacking: HiveAccount
    private val hiveLifecycleList = ConcurrentLinkedQueue<HiveLifecycleListener>()
    // **************************************************************************************
    // **************************************************************************************
    // **************************************************************************************

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // Runs on the thread ConnectivityManager uses for callbacks, so listeners get
        // onNetworkAvailable there, not necessarily on the main thread.
        override fun onAvailable(network: Network) = super.onAvailable(network).run {
            LoggerImpl.d("[HiveLifecycle] The default network is now: $network (${Platform.readNetworkType()})")
            HLC.networkAvailable = true
            HLC.onNetworkAvailable(true)
        }

        // Fires when the default network goes away; if another network takes over, onAvailable
        // reports it instead.
        override fun onLost(network: Network) = super.onLost(network).run {
            LoggerImpl.d("[HiveLifecycle] The application no longer has a default network. The last default network " +
                "was $network (${Platform.readNetworkType()})")
            HLC.networkAvailable = false
            HLC.onNetworkAvailable(false)
        }
    }

    // Must follow the networkCallback declaration because initializers run in textual order.
    // Registering any earlier would pass a callback that is not yet assigned.
    init {
        registerNetworkCallback()
        isStandAlone = true
        accountBacking = HiveAccount().also { account ->
            account.did = getDid()
            account.vidType = "v0"
        }
    }


    open class HiveAccount: DataModel(), Serializable {
        @Suppress("SpellCheckingInspection")
        companion object {
            private const val serialVersionUID = 35228372852124L
            /**
             * Derived once: a name-based UUID of the fixed UUID's bytes followed by "HiveSDK",
             * kept as bytes for getAccountUuid.
             */
            private val namespace = UUID.nameUUIDFromBytes(
                UUID.fromString("6ba7b811-9dad-11d1-80b4-00c04fd430c8").asBytes() +
                    "HiveSDK".toByteArray()
            ).asBytes()
        }

        fun getAccountId(): String? = vid ?: uid
        /**
         * Produces a version-3 name-based UUID of namespace plus the id bytes, so the same id
         * always maps to the same UUID. vid is preferred over uid, and with neither set the result
         * is null.
         */
        fun getAccountUuid(): String? = getAccountId()?.toByteArray()?.let {
            UUID.nameUUIDFromBytes(namespace + it).toString()
        }

        /**
         * Leaves did and vidType untouched.
         */
        internal fun reset() {
            vid = null
            uid = null
            vidSession = null
            uidSession = null
            oauthToken = null
        }

        /**
         * Both accessors go through vidSession, so clearing vidSession also clears this value.
         */
        open var accessToken: String? // the player token (v4) or session (v1), which Auth.Account overrides
            get() = vidSession
            set(value) { vidSession = value }
        open var did: String? = null
        open var oauthToken: OauthToken? = null
        open var uid: String? = null
        open var uidSession: String? = null
        open var vid: String? = null
        open var vidSession: String? = null
        open var vidType: String? = null // v0 = stand alone, v1 = initialized, v4 = set up
    }


    // Every method has an empty default, so a listener overrides only the events it handles.
    interface HiveLifecycleListener {
        fun onAgreement() {}
        fun onInitializeFinished() {}
        fun onNetworkAvailable(isAvailable: Boolean) {}
        fun onProcessUri(uri: String) {}
        fun onReset() {}
        fun onSetupFinished() {}
        fun onSignIn(hiveAccount: HiveAccount) {}
        fun onSignOut() {}
    }
}
