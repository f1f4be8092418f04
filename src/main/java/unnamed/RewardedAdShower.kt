/*
 * Shows the held rewarded ad, passing the context when it is an Activity, otherwise the holder's
 * result, otherwise the plain context.
 */
package unnamed

import dramerex.qv1
import dramerex.x63
import android.app.Activity
import android.content.Context

class RewardedAdShower(
    val rewardedAdHolder: qv1,
    val activityHolder: x63
) : ShowableAd {
    override fun showAd(context: Context) {
        val activityOrHolder = (context as? Activity) ?: activityHolder.e.g()
        rewardedAdHolder.e.showAd(activityOrHolder ?: context)
    }
}
