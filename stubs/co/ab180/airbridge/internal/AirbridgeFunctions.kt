// Stand-in for the attribution SDK's (Airbridge) internal interface of the public calls, which
// the tree's co/ab180/airbridge/Airbridge.kt implements; the SDK is not served.
package co.ab180.airbridge.internal

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import co.ab180.airbridge.AirbridgeOption
import co.ab180.airbridge.common.AdvertisingIdInfo
import co.ab180.airbridge.common.AirbridgeTrackingBlocklist
import co.ab180.airbridge.common.AirbridgeTrackingLink
import co.ab180.airbridge.common.OnFailure
import co.ab180.airbridge.common.OnSuccess
import co.ab180.airbridge.common.ReferrerDetails
import com.google.firebase.messaging.RemoteMessage

/**
 * Declares, with no bodies, the public calls that an implementing class must supply: tracking
 * switches, user and device data, deeplinks, tracking links, and fetches of advertising ids and
 * install referrers. Many calls come as overloads, one taking only OnSuccess and one adding
 * OnFailure, while click and impression also have a form with neither. The fetch, deeplink, click
 * and impression calls return Boolean, and nothing here defines what that Boolean means.
 */
interface AirbridgeFunctions {
    fun allowTrackingItem(item: AirbridgeTrackingBlocklist)
    fun blockTrackingItem(item: AirbridgeTrackingBlocklist)
    fun clearDeviceAlias()
    fun clearUser()
    fun clearUserAlias()
    fun clearUserAttributes()
    fun clearUserEmail()
    fun clearUserID()
    fun clearUserPhone()
    fun click(trackingLink: Uri): Boolean
    fun createTrackingLink(channel: String, option: Map<String, Any>, onSuccess: OnSuccess<AirbridgeTrackingLink>)
    fun createWebInterfaceScript(webToken: String, postMessageScript: String): String
    fun disableSDK()
    fun enableSDK()
    fun fetchAirbridgeGeneratedUUID(onSuccess: OnSuccess<String>): Boolean
    fun fetchAmazonAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>): Boolean
    fun fetchDeviceUUID(onSuccess: OnSuccess<String>): Boolean
    fun fetchGalaxyStoreInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean
    fun fetchGoogleAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>): Boolean
    fun fetchGoogleInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean
    fun fetchHuaweiAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>): Boolean
    fun fetchHuaweiInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean
    fun fetchMetaInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean
    fun handleDeeplink(intent: Intent, onSuccess: OnSuccess<Uri>): Boolean
    fun handleDeferredDeeplink(onSuccess: OnSuccess<Uri>): Boolean
    fun handleWebInterfaceCommand(command: String)
    fun impression(trackingLink: Uri): Boolean
    fun initializeSDK(app: Application, option: AirbridgeOption)
    fun isInAppPurchaseTrackingEnabled(): Boolean
    fun isSDKEnabled(): Boolean
    fun isTrackingEnabled(): Boolean
    fun isUninstallTrackingNotification(remoteMessage: RemoteMessage): Boolean
    fun registerPushToken(token: String)
    fun removeDeviceAlias(key: String)
    fun removeUserAlias(key: String)
    fun removeUserAttribute(key: String)
    fun setDeviceAlias(key: String, value: String)
    fun setUserAlias(key: String, value: String)
    fun setUserAttribute(key: String, value: Double)
    fun setUserEmail(email: String)
    fun setUserID(id: String)
    fun setUserPhone(phone: String)
    fun setWebInterface(webView: WebView, webToken: String)
    fun startInAppPurchaseTracking()
    fun startTracking()
    fun stopInAppPurchaseTracking()
    fun stopTracking()
    fun trackEvent(category: String)
    fun createTrackingLink(channel: String, option: Map<String, Any>, onSuccess: OnSuccess<AirbridgeTrackingLink>, onFailure: OnFailure)
    fun setUserAttribute(key: String, value: Float)
    fun trackEvent(category: String, semanticAttributes: Map<String, Any?>)
    fun click(trackingLink: Uri, onSuccess: OnSuccess<Unit>): Boolean
    fun fetchAirbridgeGeneratedUUID(onSuccess: OnSuccess<String>, onFailure: OnFailure): Boolean
    fun fetchAmazonAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>, onFailure: OnFailure): Boolean
    fun fetchDeviceUUID(onSuccess: OnSuccess<String>, onFailure: OnFailure): Boolean
    fun fetchGalaxyStoreInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure): Boolean
    fun fetchGoogleAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>, onFailure: OnFailure): Boolean
    fun fetchGoogleInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure): Boolean
    fun fetchHuaweiAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>, onFailure: OnFailure): Boolean
    fun fetchHuaweiInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure): Boolean
    fun fetchMetaInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure): Boolean
    fun handleDeeplink(intent: Intent, onSuccess: OnSuccess<Uri>, onFailure: OnFailure): Boolean
    fun handleDeferredDeeplink(onSuccess: OnSuccess<Uri>, onFailure: OnFailure): Boolean
    fun impression(trackingLink: Uri, onSuccess: OnSuccess<Unit>): Boolean
    fun setUserAttribute(key: String, value: Int)
    fun trackEvent(category: String, semanticAttributes: Map<String, Any?>?, customAttributes: Map<String, Any?>?)
    fun click(trackingLink: Uri, onSuccess: OnSuccess<Unit>, onFailure: OnFailure): Boolean
    fun impression(trackingLink: Uri, onSuccess: OnSuccess<Unit>, onFailure: OnFailure): Boolean
    fun setUserAttribute(key: String, value: Long)
    fun setUserAttribute(key: String, value: String)
    fun setUserAttribute(key: String, value: Boolean)
}
