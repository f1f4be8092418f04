/*
 * Exposes the SDK's public API as static entry points that Kotlin and Java callers reach as
 * Airbridge.methodName(...). The companion object implements AirbridgeFunctions and keeps no state
 * of its own. Each override passes its arguments unchanged to the one AirbridgeInterface held in
 * airbridgeInterface, and returns that instance's result unchanged. Several methods come in
 * overloads that differ only in whether onSuccess or onFailure callbacks are supplied, and each
 * overload forwards to the matching overload on airbridgeInterface. Any ordering rules between
 * calls, such as initializing before tracking, come from AirbridgeInterface rather than from this
 * class.
 */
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
import co.ab180.airbridge.internal.AirbridgeFunctions
import com.google.firebase.messaging.RemoteMessage
import java.io.IOException

/**
 * The outer class has no members of its own; it only serves as the owner of the companion, so
 * callers never need an instance of it.
 */
class Airbridge {
    /**
     * Naming the companion Interface gives Java callers a second path,
     * Airbridge.Interface.method(). Making it implement AirbridgeFunctions means the compiler
     * requires every function of that interface to be forwarded here, so a function added there
     * fails to compile until a forwarder is written.
     */
    companion object Interface : AirbridgeFunctions {
        // Every public call is forwarded to this single shared instance.
        internal val airbridgeInterface: AirbridgeInterface = AirbridgeInterface()
        @JvmStatic
        override fun allowTrackingItem(item: AirbridgeTrackingBlocklist) {
            airbridgeInterface.allowTrackingItem(item)
        }

        @JvmStatic
        override fun blockTrackingItem(item: AirbridgeTrackingBlocklist) {
            airbridgeInterface.blockTrackingItem(item)
        }

        /**
         * The suppression silences deprecation warnings at this declaration and its forwarding
         * call; it does not change behaviour, and callers of the public method still see whatever
         * deprecation the interface declares.
         */
        @Suppress("DEPRECATION")
        @JvmStatic
        override fun clearDeviceAlias() {
            airbridgeInterface.clearDeviceAlias()
        }

        @JvmStatic
        override fun clearUser() {
            airbridgeInterface.clearUser()
        }

        @Suppress("DEPRECATION")
        @JvmStatic
        override fun clearUserAlias() {
            airbridgeInterface.clearUserAlias()
        }

        @JvmStatic
        override fun clearUserAttributes() {
            airbridgeInterface.clearUserAttributes()
        }

        @JvmStatic
        override fun clearUserEmail() {
            airbridgeInterface.clearUserEmail()
        }

        @JvmStatic
        override fun clearUserID() {
            airbridgeInterface.clearUserID()
        }

        @JvmStatic
        override fun clearUserPhone() {
            airbridgeInterface.clearUserPhone()
        }

        /**
         * The Boolean is whatever airbridgeInterface.click returns; this layer neither interprets
         * it nor checks the Uri.
         */
        @JvmStatic
        override fun click(trackingLink: Uri): Boolean {
            return airbridgeInterface.click(trackingLink)
        }

        /**
         * This overload takes no onFailure, so a failure can only be reported in whatever way
         * AirbridgeInterface handles the callback-less case; use the four-argument overload
         * further down to observe failures.
         */
        @JvmStatic
        override fun createTrackingLink(
            channel: String,
            option: Map<String, Any>,
            onSuccess: OnSuccess<AirbridgeTrackingLink>
        ) {
            airbridgeInterface.createTrackingLink(channel, option, onSuccess)
        }

        @JvmStatic
        override fun createWebInterfaceScript(webToken: String, postMessageScript: String): String {
            return airbridgeInterface.createWebInterfaceScript(webToken, postMessageScript)
        }

        @JvmStatic
        @Throws(IOException::class)
        override fun disableSDK() {
            airbridgeInterface.disableSDK()
        }

        @JvmStatic
        override fun enableSDK() {
            airbridgeInterface.enableSDK()
        }

        /**
         * Each fetch method hands its result to the onSuccess callback rather than returning it;
         * the Boolean returned here is only airbridgeInterface's own return value.
         */
        @JvmStatic
        override fun fetchAirbridgeGeneratedUUID(onSuccess: OnSuccess<String>): Boolean {
            return airbridgeInterface.fetchAirbridgeGeneratedUUID(onSuccess)
        }

        @JvmStatic
        override fun fetchAmazonAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>): Boolean {
            return airbridgeInterface.fetchAmazonAdvertisingIdInfo(onSuccess)
        }

        @JvmStatic
        override fun fetchDeviceUUID(onSuccess: OnSuccess<String>): Boolean {
            return airbridgeInterface.fetchDeviceUUID(onSuccess)
        }

        @JvmStatic
        override fun fetchGalaxyStoreInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean {
            return airbridgeInterface.fetchGalaxyStoreInstallReferrerDetails(onSuccess)
        }

        @JvmStatic
        override fun fetchGoogleAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>): Boolean {
            return airbridgeInterface.fetchGoogleAdvertisingIdInfo(onSuccess)
        }

        @JvmStatic
        override fun fetchGoogleInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean {
            return airbridgeInterface.fetchGoogleInstallReferrerDetails(onSuccess)
        }

        @JvmStatic
        override fun fetchHuaweiAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>): Boolean {
            return airbridgeInterface.fetchHuaweiAdvertisingIdInfo(onSuccess)
        }

        @JvmStatic
        override fun fetchHuaweiInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean {
            return airbridgeInterface.fetchHuaweiInstallReferrerDetails(onSuccess)
        }

        @JvmStatic
        override fun fetchMetaInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean {
            return airbridgeInterface.fetchMetaInstallReferrerDetails(onSuccess)
        }

        /**
         * The Intent is passed through unchanged; any decision about whether it carries a deeplink
         * is made inside airbridgeInterface.handleDeeplink.
         */
        @JvmStatic
        override fun handleDeeplink(intent: Intent, onSuccess: OnSuccess<Uri>): Boolean {
            return airbridgeInterface.handleDeeplink(intent, onSuccess)
        }

        @JvmStatic
        override fun handleDeferredDeeplink(onSuccess: OnSuccess<Uri>): Boolean {
            return airbridgeInterface.handleDeferredDeeplink(onSuccess)
        }

        @Suppress("DEPRECATION")
        @JvmStatic
        override fun handleWebInterfaceCommand(command: String) {
            airbridgeInterface.handleWebInterfaceCommand(command)
        }

        @JvmStatic
        override fun impression(trackingLink: Uri): Boolean {
            return airbridgeInterface.impression(trackingLink)
        }

        /**
         * The Application and option are handed over as they are; this forwarder adds no guard
         * against being called more than once.
         */
        @JvmStatic
        override fun initializeSDK(app: Application, option: AirbridgeOption) {
            airbridgeInterface.initializeSDK(app, option)
        }

        @JvmStatic
        override fun isInAppPurchaseTrackingEnabled(): Boolean {
            return airbridgeInterface.isInAppPurchaseTrackingEnabled()
        }

        @JvmStatic
        override fun isSDKEnabled(): Boolean {
            return airbridgeInterface.isSDKEnabled()
        }

        @JvmStatic
        override fun isTrackingEnabled(): Boolean {
            return airbridgeInterface.isTrackingEnabled()
        }

        @JvmStatic
        override fun isUninstallTrackingNotification(remoteMessage: RemoteMessage): Boolean {
            return airbridgeInterface.isUninstallTrackingNotification(remoteMessage)
        }

        @JvmStatic
        override fun registerPushToken(token: String) {
            airbridgeInterface.registerPushToken(token)
        }

        @Suppress("DEPRECATION")
        @JvmStatic
        override fun removeDeviceAlias(key: String) {
            airbridgeInterface.removeDeviceAlias(key)
        }

        @Suppress("DEPRECATION")
        @JvmStatic
        override fun removeUserAlias(key: String) {
            airbridgeInterface.removeUserAlias(key)
        }

        @JvmStatic
        override fun removeUserAttribute(key: String) {
            airbridgeInterface.removeUserAttribute(key)
        }

        @Suppress("DEPRECATION")
        @JvmStatic
        override fun setDeviceAlias(key: String, value: String) {
            airbridgeInterface.setDeviceAlias(key, value)
        }

        @Suppress("DEPRECATION")
        @JvmStatic
        override fun setUserAlias(key: String, value: String) {
            airbridgeInterface.setUserAlias(key, value)
        }

        /**
         * Kotlin picks among the setUserAttribute overloads by static type:
         * setUserAttribute("age", 30) reaches the Int version at 384, 30L reaches Long, 1.5
         * reaches this Double version, 1.5f reaches Float and "x" reaches String. Each version
         * forwards to the overload with the same parameter type.
         */
        @JvmStatic
        override fun setUserAttribute(key: String, value: Double) {
            airbridgeInterface.setUserAttribute(key, value)
        }

        @JvmStatic
        override fun setUserEmail(email: String) {
            airbridgeInterface.setUserEmail(email)
        }

        @JvmStatic
        override fun setUserID(id: String) {
            airbridgeInterface.setUserID(id)
        }

        @JvmStatic
        override fun setUserPhone(phone: String) {
            airbridgeInterface.setUserPhone(phone)
        }

        @Suppress("DEPRECATION")
        @JvmStatic
        override fun setWebInterface(webView: WebView, webToken: String) {
            airbridgeInterface.setWebInterface(webView, webToken)
        }

        @JvmStatic
        override fun startInAppPurchaseTracking() {
            airbridgeInterface.startInAppPurchaseTracking()
        }

        @JvmStatic
        override fun startTracking() {
            airbridgeInterface.startTracking()
        }

        @JvmStatic
        override fun stopInAppPurchaseTracking() {
            airbridgeInterface.stopInAppPurchaseTracking()
        }

        @JvmStatic
        override fun stopTracking() {
            airbridgeInterface.stopTracking()
        }

        @JvmStatic
        override fun trackEvent(category: String) {
            airbridgeInterface.trackEvent(category)
        }

        /**
         * This is the overload to call when the caller must learn of failure; it forwards
         * onFailure along with the same channel, option and onSuccess as the three-argument
         * version.
         */
        @JvmStatic
        override fun createTrackingLink(
            channel: String,
            option: Map<String, Any>,
            onSuccess: OnSuccess<AirbridgeTrackingLink>,
            onFailure: OnFailure
        ) {
            airbridgeInterface.createTrackingLink(channel, option, onSuccess, onFailure)
        }

        /**
         * A Float is not widened to Double here; it reaches airbridgeInterface's Float overload,
         * so any difference between the two is decided there.
         */
        @JvmStatic
        override fun setUserAttribute(key: String, value: Float) {
            airbridgeInterface.setUserAttribute(key, value)
        }

        /**
         * semanticAttributes is non-nullable here, and for a public Kotlin function the compiler
         * adds a null check on such parameters, so a Java caller passing null fails with a
         * NullPointerException before forwarding; pass null through the three-argument overload
         * instead.
         */
        @JvmStatic
        override fun trackEvent(category: String, semanticAttributes: Map<String, Any?>) {
            airbridgeInterface.trackEvent(category, semanticAttributes)
        }

        @JvmStatic
        override fun click(trackingLink: Uri, onSuccess: OnSuccess<Unit>): Boolean {
            return airbridgeInterface.click(trackingLink, onSuccess)
        }

        @JvmStatic
        override fun fetchAirbridgeGeneratedUUID(
            onSuccess: OnSuccess<String>,
            onFailure: OnFailure
        ): Boolean {
            return airbridgeInterface.fetchAirbridgeGeneratedUUID(onSuccess, onFailure)
        }

        @JvmStatic
        override fun fetchAmazonAdvertisingIdInfo(
            onSuccess: OnSuccess<AdvertisingIdInfo>,
            onFailure: OnFailure
        ): Boolean {
            return airbridgeInterface.fetchAmazonAdvertisingIdInfo(onSuccess, onFailure)
        }

        /**
         * Like the other fetch pairs, this differs from the single-callback version only in also
         * forwarding onFailure.
         */
        @JvmStatic
        override fun fetchDeviceUUID(onSuccess: OnSuccess<String>, onFailure: OnFailure): Boolean {
            return airbridgeInterface.fetchDeviceUUID(onSuccess, onFailure)
        }

        @JvmStatic
        override fun fetchGalaxyStoreInstallReferrerDetails(
            onSuccess: OnSuccess<ReferrerDetails>,
            onFailure: OnFailure
        ): Boolean {
            return airbridgeInterface.fetchGalaxyStoreInstallReferrerDetails(onSuccess, onFailure)
        }

        @JvmStatic
        override fun fetchGoogleAdvertisingIdInfo(
            onSuccess: OnSuccess<AdvertisingIdInfo>,
            onFailure: OnFailure
        ): Boolean {
            return airbridgeInterface.fetchGoogleAdvertisingIdInfo(onSuccess, onFailure)
        }

        @JvmStatic
        override fun fetchGoogleInstallReferrerDetails(
            onSuccess: OnSuccess<ReferrerDetails>,
            onFailure: OnFailure
        ): Boolean {
            return airbridgeInterface.fetchGoogleInstallReferrerDetails(onSuccess, onFailure)
        }

        @JvmStatic
        override fun fetchHuaweiAdvertisingIdInfo(
            onSuccess: OnSuccess<AdvertisingIdInfo>,
            onFailure: OnFailure
        ): Boolean {
            return airbridgeInterface.fetchHuaweiAdvertisingIdInfo(onSuccess, onFailure)
        }

        @JvmStatic
        override fun fetchHuaweiInstallReferrerDetails(
            onSuccess: OnSuccess<ReferrerDetails>,
            onFailure: OnFailure
        ): Boolean {
            return airbridgeInterface.fetchHuaweiInstallReferrerDetails(onSuccess, onFailure)
        }

        @JvmStatic
        override fun fetchMetaInstallReferrerDetails(
            onSuccess: OnSuccess<ReferrerDetails>,
            onFailure: OnFailure
        ): Boolean {
            return airbridgeInterface.fetchMetaInstallReferrerDetails(onSuccess, onFailure)
        }

        /**
         * Same as the two-argument handleDeeplink except that onFailure also reaches
         * airbridgeInterface.
         */
        @JvmStatic
        override fun handleDeeplink(intent: Intent, onSuccess: OnSuccess<Uri>, onFailure: OnFailure): Boolean {
            return airbridgeInterface.handleDeeplink(intent, onSuccess, onFailure)
        }

        @JvmStatic
        override fun handleDeferredDeeplink(onSuccess: OnSuccess<Uri>, onFailure: OnFailure): Boolean {
            return airbridgeInterface.handleDeferredDeeplink(onSuccess, onFailure)
        }

        @JvmStatic
        override fun impression(trackingLink: Uri, onSuccess: OnSuccess<Unit>): Boolean {
            return airbridgeInterface.impression(trackingLink, onSuccess)
        }

        /**
         * An Int literal such as 30 in Kotlin, or an int, short or byte in Java, lands here
         * because Java widens short and byte to int when choosing an overload.
         */
        @JvmStatic
        override fun setUserAttribute(key: String, value: Int) {
            airbridgeInterface.setUserAttribute(key, value)
        }

        /**
         * Both attribute maps are nullable here, so a caller can send only custom attributes by
         * passing null for semanticAttributes; the maps are forwarded as the same references, so
         * building new maps per call avoids later mutation affecting them.
         */
        @JvmStatic
        override fun trackEvent(category: String, semanticAttributes: Map<String, Any?>?, customAttributes: Map<String, Any?>?) {
            airbridgeInterface.trackEvent(category, semanticAttributes, customAttributes)
        }

        /**
         * The fullest click overload: both callbacks are passed along, and the Boolean again comes
         * straight from airbridgeInterface.
         */
        @JvmStatic
        override fun click(trackingLink: Uri, onSuccess: OnSuccess<Unit>, onFailure: OnFailure): Boolean {
            return airbridgeInterface.click(trackingLink, onSuccess, onFailure)
        }

        /**
         * Mirrors click at 394 for impressions, forwarding both callbacks and returning the
         * interface's Boolean unchanged.
         */
        @JvmStatic
        override fun impression(trackingLink: Uri, onSuccess: OnSuccess<Unit>, onFailure: OnFailure): Boolean {
            return airbridgeInterface.impression(trackingLink, onSuccess, onFailure)
        }

        /**
         * A Long argument, for example 30L or a Java long, selects this overload rather than the
         * Int one.
         */
        @JvmStatic
        override fun setUserAttribute(key: String, value: Long) {
            airbridgeInterface.setUserAttribute(key, value)
        }

        /**
         * A String value is forwarded as is; the rule for which attribute type wins when the same
         * key is later set with a different type lives in airbridgeInterface.
         */
        @JvmStatic
        override fun setUserAttribute(key: String, value: String) {
            airbridgeInterface.setUserAttribute(key, value)
        }

        /**
         * Boolean values get their own overload, so true or false is never converted to a number
         * or String before it reaches airbridgeInterface.
         */
        @JvmStatic
        override fun setUserAttribute(key: String, value: Boolean) {
            airbridgeInterface.setUserAttribute(key, value)
        }
    }
}
