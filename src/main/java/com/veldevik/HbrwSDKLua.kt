/*
 * Exposes a flat set of static entry points, each taking a funcID, that forward calls to wrappers
 * reached through HbrwSDK and to standalone helper objects for Firebase, ads, location, capture
 * and sharing. Calls that answer at once return a plain value, falling back to the string "null",
 * -1, false or an empty string when a link in the object chain is missing. Calls that finish later
 * get a callback from createSdkResultCallback, which reports status and JSON to
 * HbrwSDK.callSDKResult with the funcID and the shared HbrwSDK.processId. resetLuaBinding advances
 * that id, and callbacks read it only when they fire.
 */
package com.veldevik

import android.content.pm.PackageManager
import com.veldevik.ads.AdType
import com.veldevik.ads.HbrwAppLovin
import com.veldevik.firebase.HbrwCrashlytics
import com.veldevik.firebase.HbrwFirebaseAnalytics
import com.veldevik.firebase.HbrwFirebaseRemoteConfig
import com.veldevik.google.HbrwCMP
import com.veldevik.google.HbrwPlayGamesAuth
import com.veldevik.google.HbrwPlayGamesInput
import com.veldevik.meta.HbrwMeta
import com.veldevik.naver.HbrwNaverGame
import com.veldevik.os.HbrwApplication
import com.veldevik.os.HbrwBilling
import com.veldevik.os.HbrwCapture
import com.veldevik.os.HbrwHaptic
import com.veldevik.os.HbrwLocation
import com.veldevik.os.HbrwMemory
import com.veldevik.os.HbrwNativeShare
import com.veldevik.os.HbrwNetwork
import com.veldevik.os.HbrwScanner
import com.veldevik.os.HbrwSecurity
import com.veldevik.os.HbrwSystemInfo
import com.galvivo.Push
import java.io.IOException
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

class HbrwSDKLua {
    /**
     * Every method here takes funcID first, even when it does not use it, so all entry points
     * share one calling shape. Only methods that build a result callback, or pass funcID on as
     * HbrwNaverGame.setCallback does, make use of it.
     */
    companion object {
        /**
         * SDK 결과 콜백 생성
         * Lambda 안에서 processId를 동적으로 읽어야 함
         */
        @JvmStatic
        private fun createSdkResultCallback(funcID: Int): (String, String?) -> Unit {
            // Because processId is read when the lambda runs, a result that arrives after
            // resetLuaBinding is reported with the new id. For example, a callback created while
            // processId is 5 reports 6 if resetLuaBinding runs before the result comes back. The
            // funcID, by contrast, is captured when the callback is created.
            return { status: String, json: String? ->
                HbrwSDK.callSDKResult(HbrwSDK.processId, funcID, status, json)
            }
        }

        // Application
        @JvmStatic
        fun getLocale(funcID: Int): String {
            // Synchronous getter: the value goes straight back as the return value and funcID is
            // ignored.
            return HbrwApplication.getLocale()
        }

        @JvmStatic
        fun getABI(funcID: Int): String {
            // A null ABI becomes the four-letter string "null", so callers always get a non-null
            // String and must compare against that text rather than test for nil.
            return HbrwApplication.getABI()
                ?: "null"
        }

        @JvmStatic
        fun is64Bit(funcID: Int): Boolean {
            return HbrwApplication.is64Bit()
        }

        @JvmStatic
        fun is64BitSupported(funcID: Int): Boolean {
            return HbrwApplication.is64BitSupported()
        }

        @JvmStatic
        fun getUsedMemory(funcID: Int): Long {
            return HbrwMemory.usedMemory
        }

        @JvmStatic
        fun getPhysicalMemory(funcID: Int): Long {
            return HbrwMemory.physicalMemory
        }

        @JvmStatic
        fun getPhysicalMemoryMB(funcID: Int): Float {
            // Converts bytes to mebibytes by dividing by 1048576 in Float arithmetic, so
            // 4294967296 bytes becomes 4096.0. Because the result is a Float, very large byte
            // counts lose their exact low digits.
            return HbrwMemory.physicalMemory / (1024f * 1024f)
        }

        @JvmStatic
        fun getAvailableMemory(funcID: Int): Long {
            return HbrwMemory.availableMemory
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun getSystemInfo(funcID: Int): String {
            return HbrwSystemInfo.getInfoAsJson()
        }

        @JvmStatic
        fun getApplicationId(funcID: Int): String {
            val instance = HbrwSDK.getInstance()
            // When no HbrwSDK instance exists, getApplicationId is never called and the result is
            // the string "null". The same string is returned when HbrwApplication.getApplicationId
            // itself yields null.
            val pkgName = if (instance != null) HbrwApplication.getApplicationId(instance.getMainActivity()) else null
            return pkgName ?: "null"
        }

        @JvmStatic
        fun getAdid(funcID: Int): String {
            val instance = HbrwSDK.getInstance()
            // Follows the same rule as getApplicationId: with no HbrwSDK instance, or a null
            // result from getAdid, the caller receives the string "null".
            val adid = if (instance != null) HbrwApplication.getAdid(instance.getMainActivity()) else null
            return adid ?: "null"
        }

        @JvmStatic
        fun getStore(funcID: Int): String {
            // Returns the fixed text "google" on every call; nothing about the device or the
            // installer is checked.
            return "google"
        }

        @JvmStatic
        fun getStoreCountry(funcID: Int) {
            // The answer comes back only through the callback, because the method returns Unit.
            val activity = HbrwSDK.getInstance()?.getMainActivity()
            if (activity == null) {
                // With no activity, the callback fires at once with an empty status and the
                // message "Activity is null", and billing is never touched.
                createSdkResultCallback(funcID)("", "Activity is null")
                return
            }

            val cb = createSdkResultCallback(funcID)
            // A fresh HbrwBilling object is created for each request, and it receives the main
            // activity along with the callback.
            HbrwBilling().getStoreCountry(activity, cb)
        }

        @JvmStatic
        fun getCompany(funcID: Int): String {
            // Every config getter in this group walks instance, then Hive, then config with safe
            // calls. A null at any step yields the fallback, which is "null" for strings, -1 for
            // numbers and false for flags.
            return HbrwSDK.getInstance()?.getHive()?.config?.company ?: "null"
        }

        @JvmStatic
        fun getCompanyIndex(funcID: Int): Int {
            // -1 is returned when any link in the chain is missing, so a caller cannot tell a
            // missing config apart from an index stored as -1.
            return HbrwSDK.getInstance()?.getHive()?.config?.companyIndex ?: -1
        }

        @JvmStatic
        fun setCompany(funcID: Int, company: String) {
            // Config setters use the same safe-call chain, so with no instance, Hive or config the
            // assignment is skipped and nothing reports the miss.
            HbrwSDK.getInstance()?.getHive()?.config?.company = company
        }

        @JvmStatic
        fun setCompanyIndex(funcID: Int, index: Int) {
            HbrwSDK.getInstance()?.getHive()?.config?.companyIndex = index
        }

        @JvmStatic
        fun getHttpConnectTimeout(funcID: Int): Int {
            return HbrwSDK.getInstance()?.getHive()?.config?.httpConnectTimeout ?: -1
        }

        @JvmStatic
        fun getHttpReadTimeout(funcID: Int): Int {
            return HbrwSDK.getInstance()?.getHive()?.config?.httpReadTimeout ?: -1
        }

        @JvmStatic
        fun getAnalyticsSendCycleSeconds(funcID: Int): Float {
            // The fallback here is -1f because this property is a Float.
            return HbrwSDK.getInstance()?.getHive()?.config?.analyticsSendCycleSeconds ?: -1f
        }

        @JvmStatic
        fun getAnalyticsQueueLimit(funcID: Int): Int {
            return HbrwSDK.getInstance()?.getHive()?.config?.analyticsQueueLimit ?: -1
        }

        @JvmStatic
        fun getMaxGameLogSize(funcID: Int): Int {
            return HbrwSDK.getInstance()?.getHive()?.config?.maxGameLogSize ?: -1
        }

        @JvmStatic
        fun getAnalyticsSendLimit(funcID: Int): Int {
            return HbrwSDK.getInstance()?.getHive()?.config?.analyticsSendLimit ?: -1
        }

        @JvmStatic
        fun setGameLanguage(funcID: Int, gameLanguage: String) {
            // Assigns the same gameLanguage property as hiveSetGameLanguage below.
            // hiveUpdateGameLanguage goes through a config method instead of plain assignment.
            HbrwSDK.getInstance()?.getHive()?.config?.gameLanguage = gameLanguage
        }

        @JvmStatic
        fun setHttpConnectTimeout(funcID: Int, httpConnectTimeout: Int) {
            HbrwSDK.getInstance()?.getHive()?.config?.httpConnectTimeout = httpConnectTimeout
        }

        @JvmStatic
        fun setHttpReadTimeout(funcID: Int, httpReadTimeout: Int) {
            HbrwSDK.getInstance()?.getHive()?.config?.httpReadTimeout = httpReadTimeout
        }

        @JvmStatic
        fun setMaxGameLogSize(funcID: Int, maxGameLogSize: Int) {
            HbrwSDK.getInstance()?.getHive()?.config?.maxGameLogSize = maxGameLogSize
        }

        @JvmStatic
        fun getUseLog(funcID: Int): Boolean {
            // false stands for both a disabled log and a missing config, so the two cases look the
            // same to the caller.
            return HbrwSDK.getInstance()?.getHive()?.config?.useLog ?: false
        }

        @JvmStatic
        fun setUseLog(funcID: Int, useLog: Boolean) {
            HbrwSDK.getInstance()?.getHive()?.config?.useLog = useLog
        }

        @JvmStatic
        fun getAgeGateU13(funcID: Int): Boolean {
            return HbrwSDK.getInstance()?.getHive()?.config?.ageGateU13 ?: false
        }

        @JvmStatic
        fun hiveGetHiveCountry(funcID: Int): String {
            // Like the other Hive string getters, a missing value comes back as the literal
            // "null".
            return HbrwSDK.getInstance()?.getHive()?.config?.hiveCountry
                ?: "null"
        }

        @JvmStatic
        fun getReferenceSDKVersion(funcID: Int): String {
            return HbrwSDK.getInstance()?.getHive()?.config?.referenceSDKVersion ?: "null"
        }

        @JvmStatic
        fun getConfiguration(funcID: Int): Map<String, Any?>? {
            // Unlike the string getters, this one passes null through unchanged when the chain
            // breaks, so callers may receive a null map.
            return HbrwSDK.getInstance()?.getHive()?.config?.configuration
        }

        @JvmStatic
        fun hiveGetZone(funcID: Int): String {
            return HbrwSDK.getInstance()?.getHive()?.config?.zone ?: "null"
        }

        @JvmStatic
        fun hiveSetZone(funcID: Int, zone: String) {
            // Goes through the config's setZone method rather than a property assignment. Whatever
            // the setter does beyond storing the zone lives in config.
            HbrwSDK.getInstance()?.getHive()?.config?.setZone(zone)
        }

        @JvmStatic
        fun hiveSetGameLanguage(funcID: Int, gameLang: String) {
            HbrwSDK.getInstance()?.getHive()?.config?.gameLanguage = gameLang
        }

        @JvmStatic
        fun hiveUpdateGameLanguage(funcID: Int, gameLang: String) {
            // Calls updateGameLanguage rather than assigning gameLanguage directly, so any extra
            // work that method does happens only on this path.
            HbrwSDK.getInstance()?.getHive()?.config?.updateGameLanguage(gameLang)
        }

        @JvmStatic
        fun hiveSetServerId(funcID: Int, serverId: String) {
            HbrwSDK.getInstance()?.getHive()?.config?.serverId = serverId
        }

        @JvmStatic
        fun hiveSetTheme(funcID: Int, theme: String) {
            // setTheme is a method call on config; when the chain is missing the theme string is
            // dropped without a report.
            HbrwSDK.getInstance()?.getHive()?.config?.setTheme(theme)
        }

        @JvmStatic
        fun hiveUpdateServerId(funcID: Int, serverId: String) {
            // Paired with hiveSetServerId: that one assigns the property, while this one calls
            // config.updateServerId with the same kind of value.
            HbrwSDK.getInstance()?.getHive()?.config?.updateServerId(serverId)
        }

        @JvmStatic
        fun hiveGetSdkVersion(funcID: Int): String {
            return HbrwSDK.getInstance()?.getHive()?.config?.sdkVersion ?: "null"
        }

        @JvmStatic
        fun hiveGetAppId(funcID: Int): String {
            return HbrwSDK.getInstance()?.getHive()?.config?.appId ?: "null"
        }

        @JvmStatic
        fun hiveSetAppId(funcID: Int, appId: String) {
            HbrwSDK.getInstance()?.getHive()?.config?.appId = appId
        }

        @JvmStatic
        fun hiveGetServerId(funcID: Int): String {
            return HbrwSDK.getInstance()?.getHive()?.config?.serverId ?: "null"
        }

        @JvmStatic
        fun hiveGetGameLanguage(funcID: Int): String {
            return HbrwSDK.getInstance()?.getHive()?.config?.gameLanguage ?: "null"
        }

        @JvmStatic
        fun hiveGetSupportedProviders(funcID: Int): String {
            // The provider list is returned in whatever String form auth produces, or "null" when
            // auth is unreachable.
            return HbrwSDK.getInstance()?.getHive()?.auth?.getSupportedProviders() ?: "null"
        }

        @JvmStatic
        fun hiveGetConnectedProviderList(funcID: Int): String {
            return HbrwSDK.getInstance()?.getHive()?.auth?.getConnectedProviderList() ?: "null"
        }

        @JvmStatic
        fun hiveSignIn(funcID: Int) {
            // If the Hive auth client cannot be reached, the method returns before any callback is
            // built, so no result is ever reported for this funcID. Every Hive call below that
            // uses "?: return" shares this rule.
            val client = HbrwSDK.getInstance()?.getHive()?.auth ?: return
            client.signIn(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveCheckGuestAccount(funcID: Int): Boolean {
            // false covers both a non-guest account and a missing auth client.
            return HbrwSDK.getInstance()?.getHive()?.auth?.checkGuestAccount() ?: false
        }

        @JvmStatic
        fun hiveSignInWithProvider(funcID: Int, providerType: String) {
            val client = HbrwSDK.getInstance()?.getHive()?.auth ?: return
            // providerType is passed through unchecked; validating it is left to the auth client.
            client.signInWithProvider(providerType, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveCheckProviderConnected(funcID: Int, targetProvider: String) : Boolean {
            // Returns false when auth is missing, which looks the same as a provider that is not
            // connected.
            return HbrwSDK.getInstance()?.getHive()?.auth?.checkProviderConnected(targetProvider) ?: false
        }

        @JvmStatic
        fun hiveConnectAccount(funcID: Int, providerType: String) {
            val client = HbrwSDK.getInstance()?.getHive()?.auth ?: return
            // Connect and disconnect both receive the provider name as given and report through a
            // result callback.
            client.connect(providerType, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveDisconnectAccount(funcID: Int, providerType: String) {
            val client = HbrwSDK.getInstance()?.getHive()?.auth ?: return
            client.disconnect(providerType, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveSignOut(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.auth ?: return
            client.requestSignOut(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hivePlayerDelete(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.auth ?: return
            // Uses the same auth lookup as sign-in; with no auth client the request is dropped
            // without a result.
            client.playerDelete(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveShowTerm(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.auth ?: return
            client.showTerms(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveCheckBlacklist(funcID: Int, isHiveUI: Boolean) {
            val client = HbrwSDK.getInstance()?.getHive()?.auth ?: return
            // isHiveUI is forwarded unchanged to the auth client together with the callback.
            client.checkBlacklist(isHiveUI, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveCheckMaintenance(funcID: Int, isHiveUI: Boolean) {
            val client = HbrwSDK.getInstance()?.getHive()?.auth ?: return
            // Mirrors hiveCheckBlacklist, with the same isHiveUI flag and the same silent return
            // when auth is missing.
            client.checkMaintenance(isHiveUI, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveShowChatbotInquiry(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.auth ?: return
            client.showChatbotInquiry(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveShowMyInquiry(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.auth ?: return
            client.showMyInquiry(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveShowInquiry(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.auth ?: return
            client.showInquiry(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveGetAgeRange(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.auth ?: return
            // The age range is delivered only through the callback; the method itself returns
            // nothing.
            client.getAgeRange(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveShowAgeRangeUpdatePermission(funcID: Int, desc: String) {
            val client = HbrwSDK.getInstance()?.getHive()?.auth ?: return
            // desc is forwarded as received along with the callback.
            client.showAgeRangeUpdatePermission(desc, createSdkResultCallback(funcID))
        }

        /**
         * Splits the comma list without trimming and drops only trailing empty entries. For
         * example, "CAMERA,MIC," gives ["CAMERA", "MIC"], and "A, B" gives ["A", " B"] with the
         * space kept. An empty input gives an empty list, while an empty middle entry such as
         * "A,,B" is kept.
         */
        @JvmStatic
        fun hiveRequestPermissions(funcID: Int, permissionListString: String) {
            // 뒤쪽 빈 문자열을 제거
            val permissionList = permissionListString.split(",").dropLastWhile { it.isEmpty() }

            // Permissions are requested through the config object, not auth. If config is missing,
            // the parsed list is thrown away and no callback fires.
            val client = HbrwSDK.getInstance()?.getHive()?.config ?: return
            client.requestPermissions(permissionList, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveGetAppInvitationData(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.promotion ?: return
            // Promotion calls resolve the promotion client the same way auth calls do and return
            // silently when it is missing.
            client.getAppInvitationData(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveGetAppInvitationSenderInfo(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.promotion ?: return
            client.getAppInvitationSenderInfo(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveShowPromotionNotice(funcID: Int, isForce: Boolean) {
            val client = HbrwSDK.getInstance()?.getHive()?.promotion ?: return
            // isForce is handed straight to the promotion client, as it is for news and full
            // banner below.
            client.showPromotionNotice(isForce, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveShowPromotionNews(funcID: Int, isForce: Boolean) {
            val client = HbrwSDK.getInstance()?.getHive()?.promotion ?: return
            client.showPromotionNews(isForce, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveShowPromotionTargetMenu(funcID: Int, targetMenu: String) {
            val client = HbrwSDK.getInstance()?.getHive()?.promotion ?: return
            // targetMenu is a free-form string passed through unchanged.
            client.showPromotionTargetMenu(targetMenu, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveShowPromotionFullBanner(funcID: Int, isForce: Boolean) {
            val client = HbrwSDK.getInstance()?.getHive()?.promotion ?: return
            client.showPromotionFullBanner(isForce, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveGetBadgeInfo(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.promotion ?: return
            client.getBadgeInfo(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveUpdatePromotionData(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.promotion ?: return
            // No callback is created, so the caller gets no completion signal from this call.
            client.updatePromotionData()
        }

        @JvmStatic
        fun hiveShowExitPopup(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.promotion ?: return
            client.showExitPopup(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveRegisterEngagementCallback(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.promotion ?: return
            // The callback is registered with the promotion client, which may invoke it
            // repeatedly. Each invocation reports with the processId current at that moment.
            client.registerEngagementCallback(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveSetEngagementReady(funcID: Int, isReady: Boolean) {
            val client = HbrwSDK.getInstance()?.getHive()?.promotion ?: return
            // Only a flag is passed; no callback is created, so funcID is unused here.
            client.setEngagementReady(isReady)
        }

        @JvmStatic
        fun hiveShowDirectView(funcID: Int, contentKey: String) {
            val client = HbrwSDK.getInstance()?.getHive()?.promotion ?: return
            // Each content-key view below is forwarded with the key and its own result callback.
            client.showDirectView(contentKey, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveShowSpotBanner(funcID: Int, contentKey: String) {
            val client = HbrwSDK.getInstance()?.getHive()?.promotion ?: return
            client.showSpotBanner(contentKey, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveShowCustomView(funcID: Int, contentKey: String) {
            val client = HbrwSDK.getInstance()?.getHive()?.promotion ?: return
            client.showCustomView(contentKey, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveShowCustomBoard(funcID: Int, contentKey: String) {
            val client = HbrwSDK.getInstance()?.getHive()?.promotion ?: return
            client.showCustomBoard(contentKey, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveShowUAShare(funcID: Int, sharedMsg: String?, sharedLink: String?) {
            val client = HbrwSDK.getInstance()?.getHive()?.promotion ?: return
            // Both message and link may be null and are passed through without checks.
            client.showUAShare(sharedMsg, sharedLink, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveRequestPushPermission(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.push ?: return
            // Asks for push permission without a callback, so the outcome is not reported for this
            // funcID.
            client.requestPushPermission()
        }

        @JvmStatic
        fun hiveGetRemotePushStatus(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.push ?: return
            // The current remote push state comes back only through the callback.
            client.getRemotePush(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveSetRemotePushStatus(funcID: Int, remotePushStr: String) {
            // Both flags must be supplied by the JSON. A missing key or malformed JSON returns
            // here before any RemotePush is built or sent, so the Lua side gets no result for
            // this funcID.
            var isAgreeNotice = false
            // Both flags start as false, but any JSON error returns before they are used, so those
            // defaults never reach RemotePush.
            var isAgreeNight = false
            try{
                val json = JSONObject(remotePushStr)
                // Each value is converted through toString and toBoolean, which is true only for
                // the text "true" in any letter case. A JSON true or "TRUE" yields true, while 1
                // or "yes" yields false.
                isAgreeNotice = json.get("isAgreeNotice").toString().toBoolean()
                isAgreeNight = json.get("isAgreeNight").toString().toBoolean()
            }catch (e: JSONException) {
                e.printStackTrace()
                return
            }
            // The RemotePush object is built before the push client is looked up. If push is
            // missing, the method returns after building it and reports nothing.
            val remotePush = Push.RemotePush(isAgreeNotice, isAgreeNight)

            val client = HbrwSDK.getInstance()?.getHive()?.push ?: return
            client.setRemotePush(remotePush, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveSendEvent(funcID: Int, event: String) {
            val client = HbrwSDK.getInstance()?.getHive()?.analytics ?: return
            // Analytics calls take no callback, so none of them report a result.
            client.sendEvent(event)
        }

        @JvmStatic
        fun hiveSendEventWithAttributes(funcID: Int, event: String, attributeStr: String) {
            val client = HbrwSDK.getInstance()?.getHive()?.analytics ?: return
            // The attributes arrive as a raw string and are forwarded unparsed; interpreting them
            // is up to the analytics client.
            client.sendEventWithAttributes(event, attributeStr)
        }

        @JvmStatic
        fun hiveSendTutorialComplete(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.analytics ?: return
            client.sendTutorialComplete()
        }

        @JvmStatic
        fun hiveSendAnalyticsLog(funcID: Int, logStr: String) {
            val client = HbrwSDK.getInstance()?.getHive()?.analytics ?: return
            // logStr is forwarded as a raw string, like the event attributes above.
            client.sendAnalyticsLog(logStr)
        }

        // DataStore
        @JvmStatic
        fun hiveDataStoreGetMyData(funcID: Int, key: String) {
            val client = HbrwSDK.getInstance()?.getHive()?.dataStore ?: return
            // DataStore reads and writes each report through a result callback tied to this
            // funcID.
            client.getMyData(key, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveDataStoreGetMyDataAll(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.dataStore ?: return
            client.getMyDataAll(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveDataStoreGetUsersData(funcID: Int, key: String) {
            val client = HbrwSDK.getInstance()?.getHive()?.dataStore ?: return
            client.getUsersData(key, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveDataStoreSetData(funcID: Int, key: String, value: String) {
            val client = HbrwSDK.getInstance()?.getHive()?.dataStore ?: return
            // Key and value are forwarded as plain strings.
            client.setData(key, value, createSdkResultCallback(funcID))
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun hiveDataStoreSetMap(funcID: Int, jsonString: String) {
            val client = HbrwSDK.getInstance()?.getHive()?.dataStore ?: return
            // The JSON text is not parsed here; setMap receives the string as given.
            client.setMap(jsonString, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveRegisterLocalPush(funcID: Int, pushInfo: String) {
            var pushInfoJson: JSONObject? = null
            try{
                // A malformed string is caught, its stack trace printed, and pushInfoJson left
                // null.
                pushInfoJson = JSONObject(pushInfo)
            }catch (e: JSONException) {
                e.printStackTrace()
            }
            // A parse failure ends the call here, before any callback exists, so no result is
            // reported for this funcID.
            if(pushInfoJson == null) return

            val client = HbrwSDK.getInstance()?.getHive()?.push ?: return
            // The client receives the parsed JSONObject rather than the original string.
            client.registerLocalPush(pushInfoJson, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveUnregisterLocalPush(funcID: Int, noticeID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.push ?: return
            // Removes one notice by ID and reports nothing back.
            client.unregisterLocalPush(noticeID)
        }

        @JvmStatic
        fun hiveUnregisterLocalPushes(funcID: Int, noticeIDs: String) {
            // Splits on a comma followed by any run of spaces and drops trailing empty entries.
            // For example, "3, 7,x, 12," gives ["3","7","x","12"], which the loop turns into [3,
            // 7, 12].
            val stripString = noticeIDs.split(Regex(", *")).dropLastWhile { it.isEmpty() }

            // 알림 ID 문자열을 정수 목록으로 변환 (숫자가 아닌 항목은 건너뜀)
            val numbers = java.util.ArrayList<Int>()

            for (str in stripString) {
                // trim covers spaces before a comma, as in "3 ,4". toIntOrNull also skips numbers
                // too big for Int, such as "99999999999".
                str.trim().toIntOrNull()?.let { numbers.add(it) }
            }

            // If no entry parses, an empty list is still passed on. If push is missing, the parsed
            // list is discarded.
            val client = HbrwSDK.getInstance()?.getHive()?.push ?: return
            client.unregisterLocalPushes(numbers)
        }

        @JvmStatic
        fun hiveUnregisterAllLocalPushes(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.push ?: return
            client.unregisterAllLocalPushes()
        }

        @JvmStatic
        fun hiveConnectMarket(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.billing ?: return
            // Billing calls resolve the billing client from Hive and return silently when it is
            // unavailable.
            client.connectMarket(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveGetMarketProductList(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.billing ?: return
            // Fetches market products through the client's getProductInfo method.
            client.getProductInfo(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hivePurchase(funcID: Int, marketPid: String, payload: String) {
            val client = HbrwSDK.getInstance()?.getHive()?.billing ?: return
            client.purchase(marketPid, payload, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hivePurchaseSubscriptionUpdate(funcID: Int, marketPid: String, oldMarketPid: String?, payload: String?) {
            val client = HbrwSDK.getInstance()?.getHive()?.billing ?: return
            // oldMarketPid and payload are nullable and are forwarded as received.
            client.purchaseSubscriptionUpdate(marketPid, oldMarketPid, payload, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveRestoreSubscription(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.billing ?: return
            client.restoreSubscription(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveTransactionFinish(funcID: Int, marketPid: String) {
            val client = HbrwSDK.getInstance()?.getHive()?.billing ?: return
            // The market product id names the transaction to finish, and the result is reported on
            // the callback.
            client.transactionFinish(marketPid, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveGetSubscriptionProductInfo(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.billing ?: return
            client.getSubscriptionProductInfo(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveShowSignIn(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.auth ?: return
            // Sign-in UI goes through auth, like hiveSignIn, but calls showSignIn.
            client.showSignIn(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveShowCommunity(funcID: Int, isFullScreen: Boolean) {
            val client = HbrwSDK.getInstance()?.getHive()?.social ?: return
            // Community goes through the social client rather than auth or promotion.
            client.showCommunity(isFullScreen, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveShowProfile(funcID: Int, playerId: Long) {
            val client = HbrwSDK.getInstance()?.getHive()?.auth ?: return
            // playerId is a Long and is passed as-is to auth.showProfile.
            client.showProfile(playerId, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveShowInAppReviewPopup(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.promotion ?: return
            // No callback is created, so the popup's outcome is not reported.
            client.showInAppReviewPopup()
        }

        @JvmStatic
        fun hiveSetPushSettings(funcID: Int, remotePushEnabledWhileRunning: Boolean, localPushEnabledWhileRunning: Boolean) {
            val client = HbrwSDK.getInstance()?.getHive()?.push ?: return
            // Both booleans are forwarded in order: remote push first, local push second.
            client.setPushSettings(remotePushEnabledWhileRunning, localPushEnabledWhileRunning, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun hiveSetup(funcID: Int) {
            // setup is called on the Hive object itself rather than on one of its sub-clients.
            val client = HbrwSDK.getInstance()?.getHive() ?: return
            client.setup(createSdkResultCallback(funcID))
        }

        // Airbridge — HbrwAirbridge 경유 (NullPointerException 방지)
        @JvmStatic
        @Throws(IOException::class)
        fun airbridgeSetEnable(funcID: Int, enabled: Boolean) {
            // All Airbridge calls use a safe-call chain: with no instance, or when getAirbridge
            // returns null, the call does nothing. None of them create a callback.
            HbrwSDK.getInstance()?.getAirbridge()?.setEnable(enabled)
        }

        @JvmStatic
        fun airbridgeStartTracking(funcID: Int) {
            HbrwSDK.getInstance()?.getAirbridge()?.startTracking()
        }

        @JvmStatic
        fun airbridgeStopTracking(funcID: Int) {
            HbrwSDK.getInstance()?.getAirbridge()?.stopTracking()
        }

        @JvmStatic
        fun airbridgeHandleDeferredDeeplink(funcID: Int) {
            HbrwSDK.getInstance()?.getAirbridge()?.handleDeferredDeeplink()
        }

        @JvmStatic
        fun airbridgeTrackEvent(funcID: Int, category: String, semanticAttributeJsonString: String?, customAttributeJsonString: String?) {
            // The semantic and custom attribute strings may be null and are passed through
            // unparsed.
            HbrwSDK.getInstance()?.getAirbridge()?.trackEvent(category, semanticAttributeJsonString, customAttributeJsonString)
        }

        @JvmStatic
        fun airbridgeSetDeviceAlias(funcID: Int, key: String, value: String) {
            // Device alias key and value are forwarded as given; removal and clearing follow
            // below.
            HbrwSDK.getInstance()?.getAirbridge()?.setDeviceAlias(key, value)
        }

        @JvmStatic
        fun airbridgeClearDeviceAlias(funcID: Int) {
            HbrwSDK.getInstance()?.getAirbridge()?.clearDeviceAlias()
        }

        @JvmStatic
        fun airbridgeRemoveDeviceAlias(funcID: Int, key: String) {
            HbrwSDK.getInstance()?.getAirbridge()?.removeDeviceAlias(key)
        }

        @JvmStatic
        fun airbridgeSetUserId(funcID: Int, userId: String) {
            // User identity setters pass their string straight through; the matching clear calls
            // come further down.
            HbrwSDK.getInstance()?.getAirbridge()?.setUserId(userId)
        }

        @JvmStatic
        fun airbridgeSetUserEmail(funcID: Int, email: String) {
            HbrwSDK.getInstance()?.getAirbridge()?.setUserEmail(email)
        }

        @JvmStatic
        fun airbridgeSetUserPhone(funcID: Int, phone: String) {
            HbrwSDK.getInstance()?.getAirbridge()?.setUserPhone(phone)
        }

        @JvmStatic
        fun airbridgeSetUserAttributeString(funcID: Int, key: String, value: String) {
            // Four typed variants follow, each calling setUserAttribute with the key and a value
            // of a different type.
            HbrwSDK.getInstance()?.getAirbridge()?.setUserAttribute(key, value)
        }

        @JvmStatic
        fun airbridgeSetUserAttributeInt(funcID: Int, key: String, value: Int) {
            // The Int is widened to Long before the call, so 42 is passed as 42L.
            HbrwSDK.getInstance()?.getAirbridge()?.setUserAttribute(key, value.toLong())
        }

        @JvmStatic
        fun airbridgeSetUserAttributeFloat(funcID: Int, key: String, value: Float) {
            // The Float is passed without widening to Double.
            HbrwSDK.getInstance()?.getAirbridge()?.setUserAttribute(key, value)
        }

        @JvmStatic
        fun airbridgeSetUserAttributeBool(funcID: Int, key: String, value: Boolean) {
            // The Boolean is forwarded as is; removeUserAttribute below deletes by key alone.
            HbrwSDK.getInstance()?.getAirbridge()?.setUserAttribute(key, value)
        }

        @JvmStatic
        fun airbridgeRemoveUserAttribute(funcID: Int, key: String) {
            HbrwSDK.getInstance()?.getAirbridge()?.removeUserAttribute(key)
        }

        @JvmStatic
        fun airbridgeSetUserAlias(funcID: Int, key: String, value: String) {
            HbrwSDK.getInstance()?.getAirbridge()?.setUserAlias(key, value)
        }

        @JvmStatic
        fun airbridgeRemoveUserAlias(funcID: Int, key: String) {
            HbrwSDK.getInstance()?.getAirbridge()?.removeUserAlias(key)
        }

        @JvmStatic
        fun airbridgeClearUserAttributes(funcID: Int) {
            // Clears every user attribute at once, unlike removeUserAttribute, which drops a
            // single key.
            HbrwSDK.getInstance()?.getAirbridge()?.clearUserAttributes()
        }

        @JvmStatic
        fun airbridgeClearUserAlias(funcID: Int) {
            HbrwSDK.getInstance()?.getAirbridge()?.clearUserAlias()
        }

        @JvmStatic
        fun airbridgeClearUserId(funcID: Int) {
            HbrwSDK.getInstance()?.getAirbridge()?.clearUserId()
        }

        @JvmStatic
        fun airbridgeClearUserEmail(funcID: Int) {
            HbrwSDK.getInstance()?.getAirbridge()?.clearUserEmail()
        }

        @JvmStatic
        fun airbridgeClearUserPhone(funcID: Int) {
            HbrwSDK.getInstance()?.getAirbridge()?.clearUserPhone()
        }

        @JvmStatic
        fun airbridgeClearUser(funcID: Int) {
            // clearUser is a separate call from the individual clear methods above; this file does
            // not combine them.
            HbrwSDK.getInstance()?.getAirbridge()?.clearUser()
        }

        // Scanner
        @JvmStatic
        fun scannerScanCode(funcID: Int) {
            // Uses the scanner singleton directly, so it does not depend on an HbrwSDK instance
            // being present.
            HbrwScanner.getInstance().scan(createSdkResultCallback(funcID))
        }

        // Firebase
        @JvmStatic
        fun crashlyticsSetUid(funcID: Int, uid: String) {
            // Crashlytics calls go straight to the static wrapper and return nothing.
            HbrwCrashlytics.setUid(uid)
        }

        @JvmStatic
        fun crashlyticsSetKeyString(funcID: Int, key: String, value: String) {
            HbrwCrashlytics.setKeyString(key, value)
        }

        @JvmStatic
        fun crashlyticsSetKeyBool(funcID: Int, key: String, value: Boolean) {
            HbrwCrashlytics.setKeyBool(key, value)
        }

        @JvmStatic
        fun crashlyticsSetKeyInt(funcID: Int, key: String, value: Int) {
            // Each typed key setter maps to its own wrapper method, so the key keeps its type.
            HbrwCrashlytics.setKeyInt(key, value)
        }

        @JvmStatic
        fun crashlyticsSetLog(funcID: Int, message: String) {
            HbrwCrashlytics.setLog(message)
        }

        @JvmStatic
        fun crashlyticsForceCrash(funcID: Int) {
            // forceCrash is forwarded without any guard; whatever it does happens at once on the
            // calling thread.
            HbrwCrashlytics.forceCrash()
        }

        @JvmStatic
        fun firAnalyticsSetUserId(funcID: Int, uid: String) {
            // Firebase Analytics calls go to a static wrapper and need no HbrwSDK instance.
            HbrwFirebaseAnalytics.setUserId(uid)
        }

        @JvmStatic
        fun firAnalyticsSetUserProperty(funcID: Int, property: String, value: String) {
            HbrwFirebaseAnalytics.setUserProperty(property, value)
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun firAnalyticsLogEvent(funcID: Int, name: String, params: String) {
            // name and params are forwarded as strings; the params JSON is parsed inside the
            // wrapper, if anywhere.
            HbrwFirebaseAnalytics.logEvent(name, params)
        }

        @JvmStatic
        fun firRemoteConfigInitialize(funcID: Int, isTestMode: Boolean) {
            // isTestMode is handed to the Remote Config wrapper's initialize.
            HbrwFirebaseRemoteConfig.initialize(isTestMode)
        }

        @JvmStatic
        fun firRemoteConfigFetchAndActivate(funcID: Int) {
            // Fetch-and-activate is the only Remote Config call here that reports through a
            // callback.
            HbrwFirebaseRemoteConfig.fetchAndActivate(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun firRemoteConfigGetBoolean(funcID: Int, key: String): Boolean {
            return HbrwFirebaseRemoteConfig.getBoolean(key)
        }

        @JvmStatic
        fun firRemoteConfigGetInt(funcID: Int, key: String): Int {
            // The Long is cut to Int by keeping its low 32 bits, so 4294967297 becomes 1 and
            // values within Int range pass unchanged.
            return HbrwFirebaseRemoteConfig.getLong(key).toInt()
        }

        @JvmStatic
        fun firRemoteConfigGetFloat(funcID: Int, key: String): Float {
            // The Double is narrowed to Float, so a value such as 0.1 comes back as the nearest
            // Float.
            return HbrwFirebaseRemoteConfig.getDouble(key).toFloat()
        }

        @JvmStatic
        fun firRemoteConfigGetString(funcID: Int, key: String): String {
            // Returns the string exactly as the wrapper gives it; there is no "null" fallback
            // here.
            return HbrwFirebaseRemoteConfig.getString(key)
        }

        @JvmStatic
        fun goToAppStore(funcID: Int, appId: String) {
            // Store, web and in-app browser launches go straight to HbrwApplication and return
            // nothing.
            HbrwApplication.goToAppStore(appId)
        }

        @JvmStatic
        fun goToWeb(funcID: Int, url: String) {
            HbrwApplication.goToWeb(url)
        }

        @JvmStatic
        fun openInAppBrowser(funcID: Int, url: String) {
            HbrwApplication.openInAppBrowser(url)
        }

        @JvmStatic
        fun appTerminate(funcID: Int) {
            // Terminate and restart are forwarded without a callback, so the caller gets no
            // confirmation.
            HbrwApplication.appTerminate()
        }

        @JvmStatic
        fun appRestart(funcID: Int) {
            HbrwApplication.appRestart()
        }

        @JvmStatic
        @Throws(InterruptedException::class)
        fun naverGameInitialize(funcID: Int): Boolean {
            // The Boolean result of HbrwNaverGame.initialize is returned directly.
            return HbrwNaverGame.initialize()
        }

        @JvmStatic
        fun naverGameFinish(funcID: Int) {
            HbrwNaverGame.finish()
        }

        @JvmStatic
        fun naverGameStartHome(funcID: Int) {
            HbrwNaverGame.startHome()
        }

        @JvmStatic
        fun naverGameStartSorry(funcID: Int) {
            HbrwNaverGame.startSorry()
        }

        @JvmStatic
        fun naverGameStartBoard(funcID: Int, boardId: Int) {
            HbrwNaverGame.startBoard(boardId)
        }

        @JvmStatic
        fun naverGameStartFeed(funcID: Int, feedId: String, isTempFeedId: Boolean) {
            // feedId and isTempFeedId are forwarded together.
            HbrwNaverGame.startFeed(feedId, isTempFeedId)
        }

        @JvmStatic
        fun naverGameWriteFeed(funcID: Int, boardId: Int, title: String, content: String, imagePath: String) {
            // Board id, title, content and image path are passed in that order.
            HbrwNaverGame.writeFeed(boardId, title, content, imagePath)
        }

        @JvmStatic
        fun naverGameSetGameId(funcID: Int, gameId: String) {
            HbrwNaverGame.setGameId(gameId)
        }

        @JvmStatic
        fun naverGameGetCountryCode(funcID: Int): String {
            // The country code string is returned as is, with no "null" fallback.
            return HbrwNaverGame.getCountryCode()
        }

        @JvmStatic
        fun naverGameSetScreenshotDetectorEnabled(funcID: Int, enabled: Boolean) {
            HbrwNaverGame.setScreenshotDetectorEnabled(enabled)
        }

        @JvmStatic
        fun naverGameSetCallback(funcID: Int) {
            // Hands the bare funcID to HbrwNaverGame instead of a callback lambda, so
            // createSdkResultCallback's reading of processId does not happen here.
            HbrwNaverGame.setCallback(funcID)
        }

        @JvmStatic
        fun setTextToClipboard(funcID: Int, text: String) {
            // Clipboard text is set and read through HbrwApplication; the read returns its String
            // directly.
            HbrwApplication.setClipText(text)
        }

        @JvmStatic
        fun getTextFromClipboard(funcID: Int): String {
            return HbrwApplication.getClipText()
        }

        @JvmStatic
        fun locationGetPermissionStatus(funcID: Int): String {
            // All location calls act on the one HbrwLocation.instance, so state set by one call is
            // seen by the next.
            return HbrwLocation.instance.getPermissionStatus()
        }

        @JvmStatic
        fun locationSetOnSuccess(funcID: Int) {
            // Registers the success handler tied to this call's funcID; a later call to this
            // method passes a new one.
            HbrwLocation.instance.setOnSuccess(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun locationSetOnFail(funcID: Int) {
            // Registers the failure handler, which reports with this call's funcID and the
            // processId current when it fires.
            HbrwLocation.instance.setOnFail(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun locationStartUpdate(funcID: Int) {
            // Start, stop and request pass no callback. The only callbacks this code gives
            // HbrwLocation come from locationSetOnSuccess and locationSetOnFail.
            HbrwLocation.instance.startUpdate()
        }

        @JvmStatic
        fun locationStopUpdate(funcID: Int) {
            HbrwLocation.instance.stopUpdate()
        }

        @JvmStatic
        fun locationRequestLocation(funcID: Int) {
            HbrwLocation.instance.requestLocation()
        }

        @JvmStatic
        fun locationIsFinePrecision(funcID: Int): Boolean {
            // Returns the precision flag directly from the shared location instance.
            return HbrwLocation.instance.isFinePrecision()
        }

        @JvmStatic
        fun locationRequestWhenInUsePermission(funcID: Int) {
            // Permission requests pass no callback, so their outcome is not reported for this
            // funcID.
            HbrwLocation.instance.requestWhenInUsePermission()
        }

        @JvmStatic
        fun locationRequestAlwaysPermission(funcID: Int) {
            HbrwLocation.instance.requestAlwaysPermission()
        }

        @JvmStatic
        fun locationAllowsBackgroundLocationUpdates(funcID: Int) {
            // Forwarded with no arguments; nothing is returned or reported.
            HbrwLocation.instance.allowsBackgroundLocationUpdates()
        }

        @JvmStatic
        fun locationShowsBackgroundLocationIndicator(funcID: Int) {
            HbrwLocation.instance.showsBackgroundLocationIndicator()
        }

        @JvmStatic
        fun notificationCancelAlarm(funcID: Int, id: Int) {
            // Notification calls go through HbrwSDK's notification object and do nothing when the
            // instance or that object is null.
            HbrwSDK.getInstance()?.getNotification()?.cancelAlarm(id)
        }

        @JvmStatic
        fun notificationCancelAllDeliveredNotifications(funcID: Int) {
            HbrwSDK.getInstance()?.getNotification()?.cancelAllDeliveredNotifications()
        }

        @JvmStatic
        fun notificationCancelDeliveredNotification(funcID: Int, id: Int) {
            HbrwSDK.getInstance()?.getNotification()?.cancelDeliveredNotification(id)
        }

        @JvmStatic
        fun notificationSetExactAlarm(funcID: Int, id: Int, title: String, message: String, triggerAtMillis: Long) {
            // triggerAtMillis is passed through unchanged along with id, title and message.
            HbrwSDK.getInstance()?.getNotification()?.setExactAlarm(id, title, message, triggerAtMillis)
        }

        @JvmStatic
        fun networkIsConnected(funcID: Int): Boolean {
            // Reads the connected flag from the network singleton; no HbrwSDK instance is needed.
            return HbrwNetwork.getInstance().connected
        }

        @JvmStatic
        fun networkGetInterface(funcID: Int): String {
            // Returns the interface name as the singleton reports it.
            return HbrwNetwork.getInstance().networkInterface
        }

        @JvmStatic
        fun metaShareLinkContent(funcID: Int, url: String, quote: String?) {
            // quote may be null; url and quote are forwarded with a result callback.
            HbrwMeta.shareLinkContent(url, quote, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun metaIsConnected(funcID: Int): Boolean {
            return HbrwMeta.isConnected()
        }

        @JvmStatic
        fun metaConnect(funcID: Int) {
            HbrwMeta.connect(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun metaGetAccessToken(funcID: Int): String {
            // The access token and user id are returned as the Meta wrapper gives them.
            return HbrwMeta.getAccessToken()
        }

        @JvmStatic
        fun metaGetUserId(funcID: Int): String {
            return HbrwMeta.getUserId()
        }

        @JvmStatic
        fun metaGetFriends(funcID: Int, limit: Int, after: String?) {
            // limit and the optional after cursor are forwarded for paged friend fetching, with
            // results on the callback.
            HbrwMeta.getFriends(limit, after, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun metaDisconnect(funcID: Int) {
            HbrwMeta.disconnect(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun adMobInitialize(funcID: Int) {
            // With no instance there is no callback and no result.
            val instance = HbrwSDK.getInstance() ?: return
            // initAdMob runs before getAdMob is read. The other AdMob methods read getAdMob
            // without calling initAdMob, so they do nothing while it returns null.
            instance.initAdMob()
            instance.getAdMob()?.initialize(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun checkRootingStatus(funcID: Int) {
            // The rooting check reports only through its callback.
            HbrwSecurity.checkRootingStatus(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun adMobCreateBannerAd(funcID: Int, adUnitId: String) {
            // Only the create calls receive a result callback; the load and show calls below pass
            // none, so their outcomes are not reported for their own funcID.
            HbrwSDK.getInstance()?.getAdMob()?.createAd(adUnitId, AdType.BANNER, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun adMobCreateRewardAd(funcID: Int, adUnitId: String) {
            HbrwSDK.getInstance()?.getAdMob()?.createAd(adUnitId, AdType.REWARD_VIDEO, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun adMobCreateInterstitialAd(funcID: Int, adUnitId: String) {
            HbrwSDK.getInstance()?.getAdMob()?.createAd(adUnitId, AdType.INTERSTITIAL, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun adMobCreateAppOpenAd(funcID: Int, adUnitId: String) {
            HbrwSDK.getInstance()?.getAdMob()?.createAd(adUnitId, AdType.APP_OPEN, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun adMobLoadRewardAd(funcID: Int, adUnitId: String) {
            // Loads by unit id and ad type, with no callback.
            HbrwSDK.getInstance()?.getAdMob()?.loadAd(adUnitId, AdType.REWARD_VIDEO)
        }

        @JvmStatic
        fun adMobLoadInterstitialAd(funcID: Int, adUnitId: String) {
            HbrwSDK.getInstance()?.getAdMob()?.loadAd(adUnitId, AdType.INTERSTITIAL)
        }

        @JvmStatic
        fun adMobLoadAppOpenAd(funcID: Int, adUnitId: String) {
            HbrwSDK.getInstance()?.getAdMob()?.loadAd(adUnitId, AdType.APP_OPEN)
        }

        @JvmStatic
        fun adMobShowInterstitialAd(funcID: Int, adUnitId: String) {
            // Shows by unit id and ad type, with no callback.
            HbrwSDK.getInstance()?.getAdMob()?.showAd(adUnitId, AdType.INTERSTITIAL)
        }

        @JvmStatic
        fun adMobShowAppOpenAd(funcID: Int, adUnitId: String) {
            HbrwSDK.getInstance()?.getAdMob()?.showAd(adUnitId, AdType.APP_OPEN)
        }

        @JvmStatic
        fun adMobShowRewardAd(funcID: Int, adUnitId: String) {
            HbrwSDK.getInstance()?.getAdMob()?.showAd(adUnitId, AdType.REWARD_VIDEO)
        }

        @JvmStatic
        fun adMobIsLoadedAppOpenAd(funcID: Int, adUnitId: String): Boolean {
            // false covers both an unloaded ad and a missing AdMob object.
            return HbrwSDK.getInstance()?.getAdMob()?.isLoadedAd(adUnitId, AdType.APP_OPEN) ?: false
        }

        @JvmStatic
        fun adMobDestroyBannerAd(funcID: Int, adUnitId: String) {
            HbrwSDK.getInstance()?.getAdMob()?.destroyAd(adUnitId, AdType.BANNER)
        }

        @JvmStatic
        fun adMobOpenAdInspector(funcID: Int) {
            HbrwSDK.getInstance()?.getAdMob()?.openAdInspector()
        }

        @JvmStatic
        fun adMobSetPositionBannerAd(funcID: Int, adUnitId: String, position: Int) {
            // position is passed as a raw Int together with the banner type.
            HbrwSDK.getInstance()?.getAdMob()?.setPositionAd(adUnitId, AdType.BANNER, position)
        }

        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun appLovinInitialize(funcID: Int) {
            // AppLovin is a static wrapper, so these calls do not depend on an HbrwSDK instance.
            HbrwAppLovin.initialize(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun appLovinCreateRewardAd(funcID: Int, adUnitId: String) {
            HbrwAppLovin.createAd(adUnitId, AdType.REWARD_VIDEO, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun appLovinLoadRewardAd(funcID: Int, adUnitId: String) {
            // As with AdMob, load and show take no callback; only initialize and createAd report
            // results.
            HbrwAppLovin.loadAd(adUnitId, AdType.REWARD_VIDEO)
        }

        @JvmStatic
        fun appLovinShowRewardAd(funcID: Int, adUnitId: String) {
            HbrwAppLovin.showAd(adUnitId, AdType.REWARD_VIDEO)
        }

        @JvmStatic
        fun appLovinOpenAdInspector(funcID: Int) {
            // Opens the AppLovin ad inspector; nothing is returned or reported.
            HbrwAppLovin.openAdInspector()
        }

        @JvmStatic
        fun playGamesIsPlayGamesOnPC(funcID: Int): Boolean {
            // Starts as false, so a missing instance or activity reads as not running on PC.
            var isPlayGamesOnPC = false
            val activity = HbrwSDK.getInstance()?.getMainActivity()
            if (activity != null) {
                isPlayGamesOnPC = activity.isPlayGamesOnPC()
            }
            return isPlayGamesOnPC
        }

        @JvmStatic
        fun playGamesSetInputMapping(funcID: Int, jsonString: String): Boolean {
            val activity = HbrwSDK.getInstance()?.getMainActivity()
            // Tries the activity-based getInstance first and falls back to the no-argument
            // getInstance when there is no activity or the first call returns null.
            val playGamesInput = (if (activity != null) HbrwPlayGamesInput.getInstance(activity) else null) ?: HbrwPlayGamesInput.getInstance()
            // Returns false when no input object was found or when the mapping call fails.
            return playGamesInput?.setInputMapFromJson(jsonString) ?: false
        }

        @JvmStatic
        fun playGamesRequestSignIn(funcID: Int) {
            val activity = HbrwSDK.getInstance()?.getMainActivity()
            // Same two-step lookup as in playGamesSetInputMapping.
            val playGamesAuth = (if (activity != null) HbrwPlayGamesAuth.getInstance(activity) else null) ?: HbrwPlayGamesAuth.getInstance()
            if (playGamesAuth != null) {
                playGamesAuth.requestSignIn(createSdkResultCallback(funcID))
            } else {
                // With no auth object, the callback fires at once with status "FAIL" and a fixed
                // message.
                createSdkResultCallback(funcID)("FAIL", "Activity not available")
            }
        }

        @JvmStatic
        fun playGamesIsAuthenticated(funcID: Int): Boolean {
            // Uses only the no-argument getInstance; a null instance reads as not authenticated.
            return HbrwPlayGamesAuth.getInstance()?.isUserAuthenticated ?: false
        }

        @JvmStatic
        fun playGamesGetPlayerId(funcID: Int): String {
            // Returns an empty string, not "null", when no auth object exists; the display name
            // follows the same rule.
            return HbrwPlayGamesAuth.getInstance()?.playerId ?: ""
        }

        @JvmStatic
        fun playGamesGetDisplayName(funcID: Int): String {
            return HbrwPlayGamesAuth.getInstance()?.displayName ?: ""
        }

        @JvmStatic
        fun requestIosAppTrackingTransparency(funcID: Int) {
            // Reports "success" with an empty JSON string at once and calls nothing else.
            HbrwSDK.callSDKResult(HbrwSDK.processId, funcID, "success", "")
        }

        // processId를 1 ~ 65534 범위에서 순환 증가
        @JvmStatic
        fun resetLuaBinding(funcID: Int) {
            // From 65534 the increment gives 65535, which fails the range check and wraps to 1.
            // Results still pending from before the change report under the new id, because
            // callbacks read processId when they fire.
            HbrwSDK.processId = HbrwSDK.processId + 1
            if (HbrwSDK.processId > 65534) {
                HbrwSDK.processId = 1
            }
        }

        @JvmStatic
        fun cmpLoadConsentIfNeeded(funcID: Int) {
            // CMP consent loading and the privacy form report through callbacks; the two checks
            // below return Booleans directly.
            HbrwCMP.loadConsentIfNeeded(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun cmpRequirePrivacyOption(funcID: Int): Boolean {
            return HbrwCMP.requirePrivacyOption()
        }

        @JvmStatic
        fun cmpPresentPrivacyOptionForm(funcID: Int) {
            HbrwCMP.presentPrivacyOptionForm(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun cmpCanRequestAds(funcID: Int): Boolean {
            // Returns the CMP answer directly, with no callback.
            return HbrwCMP.canRequestAds()
        }

        @JvmStatic
        fun consumeDeepLinkUrl(funcID: Int): String {
            // Returns whatever string HbrwApplication.consumeDeepLinkUrl yields.
            return HbrwApplication.consumeDeepLinkUrl()
        }

        // Haptic — HbrwHaptic 경유
        @JvmStatic
        fun hapticPlay(funcID: Int, durations: String, powers: String, sharps: String?) {
            // durations and powers are passed on as the raw strings received.
            HbrwHaptic.instance.play(durations, powers)
        }

        @JvmStatic
        fun hapticStop(funcID: Int) {
            // Stops haptics on the shared instance; nothing is reported.
            HbrwHaptic.instance.stop()
        }

        @JvmStatic
        fun nativeShareNew(funcID: Int) {
            // Every native share call acts on the one object from HbrwNativeShare.getInstance(). A
            // share is assembled by calling reset first, then the setters and addFile, and finally
            // share.
            HbrwNativeShare.getInstance().reset()
        }

        @JvmStatic
        fun nativeShareSetSubject(funcID: Int, subject: String) {
            HbrwNativeShare.getInstance().setSubject(subject)
        }

        @JvmStatic
        fun nativeShareSetText(funcID: Int, text: String) {
            HbrwNativeShare.getInstance().setText(text)
        }

        @JvmStatic
        fun nativeShareSetUrl(funcID: Int, url: String) {
            HbrwNativeShare.getInstance().setUrl(url)
        }

        @JvmStatic
        fun nativeShareAddFile(funcID: Int, path: String) {
            // Each call adds one file path to the shared object.
            HbrwNativeShare.getInstance().addFile(path)
        }

        @JvmStatic
        fun nativeShareShare(funcID: Int) {
            // share takes no callback; any result reaches the caller only through a callback set
            // earlier with nativeShareSetCallback.
            HbrwNativeShare.getInstance().share()
        }

        @JvmStatic
        fun nativeShareSetCallback(funcID: Int) {
            // This is the only native share call that creates a result callback.
            HbrwNativeShare.getInstance().setCallback(createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun captureSaveImageToGallery(funcID: Int, path: String, folderName: String) {
            // path and folderName are forwarded with a result callback.
            HbrwCapture.saveImageToGallery(path, folderName, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun captureStartRecording(funcID: Int, path: String, folderName: String, width: Int, height: Int) {
            // Recording size, target folder and callback are passed to
            // startRecordingInActivityResult in one call.
            HbrwCapture.startRecordingInActivityResult(path, folderName, width, height, createSdkResultCallback(funcID))
        }

        @JvmStatic
        fun captureStopRecording(funcID: Int) {
            // Stopping passes no callback, so the outcome reaches the caller only through the
            // callback given to captureStartRecording, if the capture code uses it.
            HbrwCapture.stopRecording()
        }

        @JvmStatic
        fun captureSetAudioEnabled(funcID: Int, enabled: Boolean) {
            // Audio capture is toggled on the static capture object and nothing is reported.
            HbrwCapture.setAudioEnabled(enabled)
        }

        @JvmStatic
        fun getAppIcon(funcID: Int) {
            val instance = HbrwSDK.getInstance()
            // Unlike most Hive calls, a missing instance is reported: the callback fires with
            // "fail" and an explanatory message.
            if (instance == null) {
                val hbrwCallback = createSdkResultCallback(funcID)
                hbrwCallback("fail", "main activity is null. maybe not call HbrwSDK.createInstance(activity)")
                return
            }
            val hbrwCallback = createSdkResultCallback(funcID)
            // The main activity is passed along with the callback.
            HbrwApplication.getAppIcon(instance.getMainActivity(), hbrwCallback)
        }

        @JvmStatic
        fun setAppIcon(funcID: Int, key: String) {
            val instance = HbrwSDK.getInstance()
            // Same missing-instance report as getAppIcon, with the same "fail" status and message.
            if (instance == null) {
                val hbrwCallback = createSdkResultCallback(funcID)
                hbrwCallback("fail", "main activity is null. maybe not call HbrwSDK.createInstance(activity)")
                return
            }
            val hbrwCallback = createSdkResultCallback(funcID)
            // key is forwarded with the activity and the callback.
            HbrwApplication.setAppIcon(instance.getMainActivity(), key, hbrwCallback)
        }

        @JvmStatic
        fun setScreenOrientationPolicy(funcID: Int, policy: Int) {
            val instance = HbrwSDK.getInstance()
            // With no instance the policy is dropped without any report.
            if (instance != null) {
                HbrwApplication.setScreenOrientationPolicy(instance.getMainActivity(), policy)
            }
        }

        @JvmStatic
        fun isInstalled(funcID: Int, appId: String): Boolean {
            // The app id is passed to HbrwApplication.isInstalled and its Boolean is returned.
            return HbrwApplication.isInstalled(appId)
        }

        // Billing
        @JvmStatic
        fun hiveRestoreUnfinishedPurchase(funcID: Int) {
            val client = HbrwSDK.getInstance()?.getHive()?.billing ?: return
            // Calls billing.restore, which is a different method from the restoreSubscription used
            // by hiveRestoreSubscription.
            client.restore(createSdkResultCallback(funcID))
        }

        // System
        @JvmStatic
        fun openSettingApp(funcID: Int) {
            // Opens the system settings through HbrwApplication, with no callback and no return
            // value.
            HbrwApplication.openSettingApp()
        }
    }
}
