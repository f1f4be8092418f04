/*
 * Holds a parent ad's settings: its unit id and source name, tracking URL lists for clicks,
 * impressions, manual tracking, fills and video events, two flags, reward bundles, and nested
 * request and signal settings. Each property carries a FieldKey string key and is exposed as a
 * plain Java field. Equality, hashing and the text form are written by hand over the fields.
 */
package unnamed

import android.os.Bundle
import kotlin.jvm.JvmField

/**
 * Only rewards is a var, so it is the one property that can be replaced after construction.
 * rewards and recursiveSignalCollection are the only nullable properties.
 */
class ParentAdConfig(
    @FieldKey("initial_ad_unit_id")
    @JvmField
    val initialAdUnitId: String,
    @FieldKey("ad_source_name")
    @JvmField
    val adSourceName: String,
    @FieldKey("click_urls")
    @JvmField
    val clickUrls: List<String>,
    @FieldKey("imp_urls")
    @JvmField
    val impressionUrls: List<String>,
    @FieldKey("manual_tracking_urls")
    @JvmField
    val manualTrackingUrls: List<String>,
    @FieldKey("fill_urls")
    @JvmField
    val fillUrls: List<String>,
    @FieldKey("video_start_urls")
    @JvmField
    val videoStartUrls: List<String>,
    @FieldKey("video_reward_urls")
    @JvmField
    val videoRewardUrls: List<String>,
    @FieldKey("video_complete_urls")
    @JvmField
    val videoCompleteUrls: List<String>,
    @FieldKey("is_closable_area_disabled")
    @JvmField
    val isClosableAreaDisabled: Boolean,
    @FieldKey("recursive_request_parameters")
    @JvmField
    val recursiveRequestParameters: HashedKey,
    @FieldKey("is_analytics_logging_enabled")
    @JvmField
    val isAnalyticsLoggingEnabled: Boolean,
    @FieldKey("rewards")
    @JvmField
    var rewards: List<Bundle>?,
    @FieldKey("recursive_signal_collection")
    @JvmField
    val recursiveSignalCollection: SignalCollectionConfig?,
) {
    /**
     * Compares all fourteen properties in declaration order and returns at the first one that
     * differs. Lists are compared element by element, and the nullable rewards and signal config
     * are compared null-safely with !=.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParentAdConfig) return false
        if (initialAdUnitId != other.initialAdUnitId) return false
        if (adSourceName != other.adSourceName) return false
        if (clickUrls != other.clickUrls) return false
        if (impressionUrls != other.impressionUrls) return false
        if (manualTrackingUrls != other.manualTrackingUrls) return false
        if (fillUrls != other.fillUrls) return false
        if (videoStartUrls != other.videoStartUrls) return false
        if (videoRewardUrls != other.videoRewardUrls) return false
        if (videoCompleteUrls != other.videoCompleteUrls) return false
        if (isClosableAreaDisabled != other.isClosableAreaDisabled) return false
        if (recursiveRequestParameters != other.recursiveRequestParameters) return false
        if (isAnalyticsLoggingEnabled != other.isAnalyticsLoggingEnabled) return false
        if (rewards != other.rewards) return false
        if (recursiveSignalCollection != other.recursiveSignalCollection) return false

        return true
    }

    /**
     * Folds each property in with a multiplier of 31: for example, with h as the unit id's hash,
     * the next step gives 31*h plus the source name's hash. A true flag adds 1 and a false flag
     * adds 0. A null rewards list adds 0. For the signal config, only its signals' hash is used,
     * and 0 if the config or its signals are null.
     */
    override fun hashCode(): Int {
        var result = initialAdUnitId.hashCode()
        result = 31 * result + adSourceName.hashCode()
        result = 31 * result + clickUrls.hashCode()
        result = 31 * result + impressionUrls.hashCode()
        result = 31 * result + manualTrackingUrls.hashCode()
        result = 31 * result + fillUrls.hashCode()
        result = 31 * result + videoStartUrls.hashCode()
        result = 31 * result + videoRewardUrls.hashCode()
        result = 31 * result + videoCompleteUrls.hashCode()
        result = 31 * result + (if (isClosableAreaDisabled) 1 else 0)
        result = 31 * result + recursiveRequestParameters.hashCode()
        result = 31 * result + (if (isAnalyticsLoggingEnabled) 1 else 0)
        result = 31 * result + (rewards?.hashCode() ?: 0)
        result = 31 * result + (recursiveSignalCollection?.signals?.hashCode() ?: 0)
        return result
    }

    /**
     * Some labels differ from the property names: innerAdUnitId, videoRewardsUrls, rewardsBundles
     * and recursiveSignalCollectionConfig.
     */
    override fun toString(): String {
        return "ParentAdConfig(" +
            "innerAdUnitId=$initialAdUnitId, " +
            "adSourceName=$adSourceName, " +
            "clickUrls=$clickUrls, " +
            "impressionUrls=$impressionUrls, " +
            "manualTrackingUrls=$manualTrackingUrls, " +
            "fillUrls=$fillUrls, " +
            "videoStartUrls=$videoStartUrls, " +
            "videoRewardsUrls=$videoRewardUrls, " +
            "videoCompleteUrls=$videoCompleteUrls, " +
            "isClosableAreaDisabled=$isClosableAreaDisabled, " +
            "recursiveRequestParameters=$recursiveRequestParameters, " +
            "isAnalyticsLoggingEnabled=$isAnalyticsLoggingEnabled, " +
            "rewardsBundles=$rewards, " +
            "recursiveSignalCollectionConfig=$recursiveSignalCollection" +
            ")"
    }


}
