/*
 * Answers device-information queries by delegating to four constructor dependencies: an
 * attribution provider, a referrer source, an ID provider and device preferences. Each suspend
 * method fetches from its source and, for referrers and advertising IDs, copies the internal
 * result into the public ReferrerDetails or AdvertisingIdInfo type. Each callback overload
 * launches the matching suspend method on GlobalScope with Dispatchers.IO, then reports through
 * onSuccess followed by onComplete. Device-alias calls pass straight through to preferences, and
 * the class keeps no state of its own.
 */
package co.ab180.airbridge

import co.ab180.airbridge.internal.AttributionProvider
import co.ab180.airbridge.internal.scrapper.ReferrerInfo
import co.ab180.airbridge.internal.scrapper.UuidProvider
import co.ab180.airbridge.internal.storage.preference.DevicePreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AirbridgeDeviceInfoImpl(
    private val uuidProvider: UuidProvider,
    private val referrerInfo: ReferrerInfo,
    private val attribution: AttributionProvider,
    private val preferences: DevicePreferences,
) : AirbridgeDeviceInfo {
    override suspend fun getAttributionResult(): Map<String, String> {
        return attribution.getAttributionResult()
    }

    override suspend fun getGalaxyStoreInstallReferrerDetails(): ReferrerDetails? {
        // The elvis returns null when this store yields no referrer details; otherwise the three
        // fields are copied one-for-one into the public type.
        val details = referrerInfo.getGalaxyStoreInstallReferrerDetails() ?: return null
        return ReferrerDetails(
            installReferrer = details.installReferrer,
            referrerClickTimestampSeconds = details.referrerClickTimestampSeconds,
            installBeginTimestampSeconds = details.installBeginTimestampSeconds
        )
    }

    override suspend fun getGoogleAdvertisingIdInfo(): AdvertisingIdInfo {
        // A null info still yields a value rather than null: for example, a missing Google result
        // becomes advertisingId "" with isLimitAdTrackingEnabled false.
        val info = uuidProvider.getGoogleAdvertisingIdInfo()
        return AdvertisingIdInfo(
            advertisingId = info?.advertisingId ?: "",
            isLimitAdTrackingEnabled = info?.isLimitAdTrackingEnabled == true
        )
    }

    override suspend fun getGoogleInstallReferrerDetails(): ReferrerDetails? {
        // Same null short-circuit and field copy as the Galaxy Store variant, here reading the
        // Google source.
        val details = referrerInfo.getGoogleInstallReferrerDetails() ?: return null
        return ReferrerDetails(
            installReferrer = details.installReferrer,
            referrerClickTimestampSeconds = details.referrerClickTimestampSeconds,
            installBeginTimestampSeconds = details.installBeginTimestampSeconds
        )
    }

    override suspend fun getHuaweiAdvertisingIdInfo(): AdvertisingIdInfo {
        // Mirrors the Google variant: a null Huawei result maps to an empty ID and a false limit
        // flag.
        val info = uuidProvider.getHuaweiAdvertisingIdInfo()
        return AdvertisingIdInfo(
            advertisingId = info?.advertisingId ?: "",
            isLimitAdTrackingEnabled = info?.isLimitAdTrackingEnabled == true
        )
    }

    override suspend fun getHuaweiInstallReferrerDetails(): ReferrerDetails? {
        // Returns null when the Huawei source has no details; the three fields are copied
        // unchanged.
        val details = referrerInfo.getHuaweiInstallReferrerDetails() ?: return null
        return ReferrerDetails(
            installReferrer = details.installReferrer,
            referrerClickTimestampSeconds = details.referrerClickTimestampSeconds,
            installBeginTimestampSeconds = details.installBeginTimestampSeconds
        )
    }

    override suspend fun getOneStoreInstallReferrerDetails(): ReferrerDetails? {
        // Returns null when the One Store source has no details; the three fields are copied
        // unchanged.
        val details = referrerInfo.getOneStoreInstallReferrerDetails() ?: return null
        return ReferrerDetails(
            installReferrer = details.installReferrer,
            referrerClickTimestampSeconds = details.referrerClickTimestampSeconds,
            installBeginTimestampSeconds = details.installBeginTimestampSeconds
        )
    }

    override suspend fun getUUID(): String {
        return uuidProvider.getUUID()
    }

    override fun getAttributionResult(callback: AirbridgeCallback<Map<String, String>>) {
        // The call returns to the caller at once, and the callback later runs on an IO dispatcher
        // thread, not on the caller's thread.
        GlobalScope.launch(Dispatchers.IO) {
            // With no argument, this resolves to the suspend overload above, not back to this
            // callback method.
            val attributionResult = getAttributionResult()
            // onSuccess is always invoked before onComplete, and each is invoked once per launch.
            callback.onSuccess(attributionResult)
            callback.onComplete()
        }
    }

    override fun getGalaxyStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>) {
        // Passes the result to onSuccess even when it is null, because the callback type is
        // nullable.
        GlobalScope.launch(Dispatchers.IO) {
            val details = getGalaxyStoreInstallReferrerDetails()
            callback.onSuccess(details)
            callback.onComplete()
        }
    }

    override fun getGoogleAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>) {
        GlobalScope.launch(Dispatchers.IO) {
            val info = getGoogleAdvertisingIdInfo()
            callback.onSuccess(info)
            callback.onComplete()
        }
    }

    override fun getGoogleInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>) {
        GlobalScope.launch(Dispatchers.IO) {
            val details = getGoogleInstallReferrerDetails()
            callback.onSuccess(details)
            callback.onComplete()
        }
    }

    override fun getHuaweiAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>) {
        GlobalScope.launch(Dispatchers.IO) {
            val info = getHuaweiAdvertisingIdInfo()
            callback.onSuccess(info)
            callback.onComplete()
        }
    }

    override fun getHuaweiInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>) {
        GlobalScope.launch(Dispatchers.IO) {
            val details = getHuaweiInstallReferrerDetails()
            callback.onSuccess(details)
            callback.onComplete()
        }
    }

    override fun getOneStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>) {
        GlobalScope.launch(Dispatchers.IO) {
            val details = getOneStoreInstallReferrerDetails()
            callback.onSuccess(details)
            callback.onComplete()
        }
    }

    override fun getUUID(callback: AirbridgeCallback<String>) {
        // Same launch-then-report pattern as the other callback overloads, wrapping the suspend
        // getUUID.
        GlobalScope.launch(Dispatchers.IO) {
            val uuid = getUUID()
            callback.onSuccess(uuid)
            callback.onComplete()
        }
    }

    /**
     * The alias methods pass their arguments to preferences unchanged, without checking keys or
     * values here.
     */
    override fun clearDeviceAlias() {
        preferences.clearDeviceAlias()
    }

    /**
     * This call does not suspend, and whatever generatedUuid returns, including null, is passed
     * back unchanged.
     */
    override fun getAirbridgeGeneratedUUID(): String? {
        return uuidProvider.generatedUuid()
    }

    override fun removeDeviceAlias(key: String) {
        preferences.removeDeviceAlias(key)
    }

    override fun setDeviceAlias(key: String, value: String) {
        preferences.setDeviceAlias(key, value)
    }
}
