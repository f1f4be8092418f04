/*
 * Handles a successful banner API response for a BannerFragment. When any group has one of the
 * four image banner types, the whole response is kept as the fragment's recentBannerResponse. The
 * fragment is then asked to show it and told that loading finished.
 */
package unnamed

import android.app.Activity
import com.navercorp.nng.android.sdk.api.entity.banner.BannerGroup
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse

/**
 * 배너 콜백클래스
 */
class BannerResponseCallback(val mFragment: BannerFragment, activity: Activity) : ApiCallback<BannerResponse>(activity) {

    override fun onSuccess(response: BannerResponse) {
        // An empty group list skips both showBanner and onBannersLoaded.
        if (!response.bannerGroups.isEmpty()) {
            for (bannerGroup in response.bannerGroups) {
                when (bannerGroup.bannerType) {
                    BannerGroup.TypeBanner.IMAGE_SINGLE,
                    BannerGroup.TypeBanner.IMAGE_LIST,
                    BannerGroup.TypeBanner.IMAGE_DUAL_MAIN,
                    BannerGroup.TypeBanner.IMAGE_DUAL_SUB ->
                        mFragment.recentBannerResponse = response
                    else -> {}
                }
            }
            // Runs even when no group matched, in which case the fragment shows whatever response
            // it stored earlier.
            mFragment.showBanner(mFragment.recentBannerResponse)
            mFragment.onBannersLoaded()
        }
    }
}
