// Stand-in for the next-gen Mobile Ads SDK's rewarded ad (see ../MobileAds.kt). The placeholder
// grants its reward (1 "coin") before it closes.
package com.google.android.libraries.ads.mobile.sdk.rewarded

import android.app.Activity
import com.google.android.libraries.ads.mobile.sdk.common.AdEventCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenAd

interface RewardedAdEventCallback : AdEventCallback

class RewardItem(val amount: Int, val type: String)

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

class RewardedAd private constructor(adUnitId: String) : FullScreenAd(adUnitId) {
    /**
     * The reward is always 1 "coin", whatever reward the ad unit is set up with.
     */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) =
        showPlaceholder(activity) { listener.onUserEarnedReward(RewardItem(1, "coin")) }

    companion object {
        @JvmStatic
        fun load(request: AdRequest, callback: AdLoadCallback<RewardedAd>) = FullScreenAd.load(request, callback, ::RewardedAd)
    }
}
