// Stand-in for the attribution SDK (Airbridge), which the registry does not serve: the
// implementation behind the tree's Airbridge facade. A plain attribution client with no server:
// it keeps the user, aliases, attributes and switches in memory and queues tracked events
// (events), passes a deep link's URI on, and reports what needs a server, an ad id or an install
// referrer (links, deferred links, UUIDs, referrers) as unavailable.
package co.ab180.airbridge

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import co.ab180.airbridge.common.AdvertisingIdInfo
import co.ab180.airbridge.common.AirbridgeTrackingBlocklist
import co.ab180.airbridge.common.AirbridgeTrackingLink
import co.ab180.airbridge.common.OnFailure
import co.ab180.airbridge.common.OnSuccess
import co.ab180.airbridge.common.ReferrerDetails
import com.google.firebase.messaging.RemoteMessage
import co.ab180.airbridge.internal.AirbridgeFunctions

class AirbridgeInterface : AirbridgeFunctions {
    var option: AirbridgeOption? = null
        private set
    var sdkEnabled = true
    var tracking = false
    var inAppPurchaseTracking = false
    var pushToken: String? = null
    val blocked = mutableSetOf<AirbridgeTrackingBlocklist>()
    val user = mutableMapOf<String, String>()
    val userAlias = mutableMapOf<String, String>()
    val userAttributes = mutableMapOf<String, Any>()
    val deviceAlias = mutableMapOf<String, String>()
    val events = mutableListOf<Triple<String, Map<String, Any?>, Map<String, Any?>>>()

    private fun unavailable(what: String, onFailure: OnFailure?): Boolean {
        onFailure?.invoke(IllegalStateException("$what is not available: no attribution server here."))
        return false
    }

    override fun allowTrackingItem(item: AirbridgeTrackingBlocklist) { blocked.remove(item) }
    override fun blockTrackingItem(item: AirbridgeTrackingBlocklist) { blocked.add(item) }
    override fun clearDeviceAlias() { deviceAlias.clear() }
    override fun clearUser() { user.clear(); userAlias.clear(); userAttributes.clear() }
    override fun clearUserAlias() { userAlias.clear() }
    override fun clearUserAttributes() { userAttributes.clear() }
    override fun clearUserEmail() { user.remove("email") }
    override fun clearUserID() { user.remove("id") }
    override fun clearUserPhone() { user.remove("phone") }
    /**
     * Click and impression only return false here and send nothing, unlike the SDK, which reports
     * the tracking link's click or impression to its server. The forms without onFailure never
     * call any callback, so the caller learns of the failure only through the false result.
     */
    override fun click(trackingLink: Uri): Boolean = unavailable("Tracking link click", null)
    override fun createTrackingLink(channel: String, option: Map<String, Any>, onSuccess: OnSuccess<AirbridgeTrackingLink>) { unavailable("A tracking link", null).let { } }
    override fun createWebInterfaceScript(webToken: String, postMessageScript: String): String = ""
    override fun disableSDK() { sdkEnabled = false }
    override fun enableSDK() { sdkEnabled = true }
    /**
     * Every fetch here returns false without calling onSuccess, and the forms without onFailure
     * report nothing at all. The SDK instead fetches the UUID, advertising id or install referrer
     * and passes it to onSuccess.
     */
    override fun fetchAirbridgeGeneratedUUID(onSuccess: OnSuccess<String>): Boolean = unavailable("AirbridgeGeneratedUUID", null)
    override fun fetchAmazonAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>): Boolean = unavailable("AmazonAdvertisingIdInfo", null)
    override fun fetchDeviceUUID(onSuccess: OnSuccess<String>): Boolean = unavailable("DeviceUUID", null)
    override fun fetchGalaxyStoreInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean = unavailable("GalaxyStoreInstallReferrerDetails", null)
    override fun fetchGoogleAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>): Boolean = unavailable("GoogleAdvertisingIdInfo", null)
    override fun fetchGoogleInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean = unavailable("GoogleInstallReferrerDetails", null)
    override fun fetchHuaweiAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>): Boolean = unavailable("HuaweiAdvertisingIdInfo", null)
    override fun fetchHuaweiInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean = unavailable("HuaweiInstallReferrerDetails", null)
    override fun fetchMetaInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean = unavailable("MetaInstallReferrerDetails", null)
    /**
     * Any intent that carries a data URI is handed straight to onSuccess and gives true, unlike
     * the SDK, which only claims its own deep links. An intent without data gives false.
     */
    override fun handleDeeplink(intent: Intent, onSuccess: OnSuccess<Uri>): Boolean = intent.data?.let { onSuccess.invoke(it); true } ?: unavailable("A deep link", null)
    override fun handleDeferredDeeplink(onSuccess: OnSuccess<Uri>): Boolean = unavailable("A deferred deep link", null)
    override fun handleWebInterfaceCommand(command: String) { Unit }
    override fun impression(trackingLink: Uri): Boolean = unavailable("Tracking link impression", null)
    /**
     * The app is ignored and only two switches are copied from the option, so no session or
     * lifecycle tracking starts and onAttributionReceived is never called. The SDK does start that
     * work on the app.
     */
    override fun initializeSDK(app: Application, option: AirbridgeOption) { this.option = option; sdkEnabled = option.sdkEnabled; tracking = option.autoStartTrackingEnabled }
    override fun isInAppPurchaseTrackingEnabled(): Boolean = inAppPurchaseTracking
    override fun isSDKEnabled(): Boolean = sdkEnabled
    override fun isTrackingEnabled(): Boolean = tracking
    override fun isUninstallTrackingNotification(remoteMessage: RemoteMessage): Boolean = remoteMessage.data.containsKey("airbridge-uninstall-tracking")
    override fun registerPushToken(token: String) { pushToken = token }
    override fun removeDeviceAlias(key: String) { deviceAlias.remove(key) }
    override fun removeUserAlias(key: String) { userAlias.remove(key) }
    override fun removeUserAttribute(key: String) { userAttributes.remove(key) }
    override fun setDeviceAlias(key: String, value: String) { deviceAlias[key] = value }
    override fun setUserAlias(key: String, value: String) { userAlias[key] = value }
    override fun setUserAttribute(key: String, value: Double) { userAttributes[key] = value }
    override fun setUserEmail(email: String) { user["email"] = email }
    override fun setUserID(id: String) { user["id"] = id }
    override fun setUserPhone(phone: String) { user["phone"] = phone }
    override fun setWebInterface(webView: WebView, webToken: String) { Unit }
    override fun startInAppPurchaseTracking() { inAppPurchaseTracking = true }
    override fun startTracking() { tracking = true }
    override fun stopInAppPurchaseTracking() { inAppPurchaseTracking = false }
    override fun stopTracking() { tracking = false }
    /**
     * Events are only appended to the in-memory events list, and only while both switches are on.
     * They are never sent, whereas the SDK sends them to its server.
     */
    override fun trackEvent(category: String) { if (sdkEnabled && tracking) events.add(Triple(category, emptyMap(), emptyMap())) }
    override fun createTrackingLink(channel: String, option: Map<String, Any>, onSuccess: OnSuccess<AirbridgeTrackingLink>, onFailure: OnFailure) { unavailable("A tracking link", onFailure).let { } }
    override fun setUserAttribute(key: String, value: Float) { userAttributes[key] = value }
    override fun trackEvent(category: String, semanticAttributes: Map<String, Any?>) { if (sdkEnabled && tracking) events.add(Triple(category, semanticAttributes, emptyMap())) }
    override fun click(trackingLink: Uri, onSuccess: OnSuccess<Unit>): Boolean = unavailable("Tracking link click", null)
    override fun fetchAirbridgeGeneratedUUID(onSuccess: OnSuccess<String>, onFailure: OnFailure): Boolean = unavailable("AirbridgeGeneratedUUID", onFailure)
    override fun fetchAmazonAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>, onFailure: OnFailure): Boolean = unavailable("AmazonAdvertisingIdInfo", onFailure)
    override fun fetchDeviceUUID(onSuccess: OnSuccess<String>, onFailure: OnFailure): Boolean = unavailable("DeviceUUID", onFailure)
    override fun fetchGalaxyStoreInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure): Boolean = unavailable("GalaxyStoreInstallReferrerDetails", onFailure)
    override fun fetchGoogleAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>, onFailure: OnFailure): Boolean = unavailable("GoogleAdvertisingIdInfo", onFailure)
    override fun fetchGoogleInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure): Boolean = unavailable("GoogleInstallReferrerDetails", onFailure)
    override fun fetchHuaweiAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>, onFailure: OnFailure): Boolean = unavailable("HuaweiAdvertisingIdInfo", onFailure)
    override fun fetchHuaweiInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure): Boolean = unavailable("HuaweiInstallReferrerDetails", onFailure)
    override fun fetchMetaInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure): Boolean = unavailable("MetaInstallReferrerDetails", onFailure)
    override fun handleDeeplink(intent: Intent, onSuccess: OnSuccess<Uri>, onFailure: OnFailure): Boolean = intent.data?.let { onSuccess.invoke(it); true } ?: unavailable("A deep link", onFailure)
    override fun handleDeferredDeeplink(onSuccess: OnSuccess<Uri>, onFailure: OnFailure): Boolean = unavailable("A deferred deep link", onFailure)
    override fun impression(trackingLink: Uri, onSuccess: OnSuccess<Unit>): Boolean = unavailable("Tracking link impression", null)
    override fun setUserAttribute(key: String, value: Int) { userAttributes[key] = value }
    override fun trackEvent(category: String, semanticAttributes: Map<String, Any?>?, customAttributes: Map<String, Any?>?) {
        if (sdkEnabled && tracking) events.add(Triple(category, semanticAttributes.orEmpty(), customAttributes.orEmpty()))
    }
    override fun click(trackingLink: Uri, onSuccess: OnSuccess<Unit>, onFailure: OnFailure): Boolean = unavailable("Tracking link click", onFailure)
    override fun impression(trackingLink: Uri, onSuccess: OnSuccess<Unit>, onFailure: OnFailure): Boolean = unavailable("Tracking link impression", onFailure)
    override fun setUserAttribute(key: String, value: Long) { userAttributes[key] = value }
    override fun setUserAttribute(key: String, value: String) { userAttributes[key] = value }
    override fun setUserAttribute(key: String, value: Boolean) { userAttributes[key] = value }
}
