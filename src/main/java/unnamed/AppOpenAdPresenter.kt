/*
 * Shows the ad on an Activity, falling back to contextProvider's context and then to the given
 * context.
 */
package unnamed

import android.app.Activity
import android.content.Context
import dramerex.qv1
import dramerex.xk

class AppOpenAdPresenter(val adHolder: qv1, val contextProvider: xk) : AdShower {
    override fun showAd(context: Context) {
        var host: Context? = context
        if (host !is Activity) {
            host = contextProvider.d_3.g()
        }
        adHolder.f.showAd(host ?: context)
    }
}
