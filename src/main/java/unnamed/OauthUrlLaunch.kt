package unnamed

import android.app.Activity
import com.navercorp.nng.android.sdk.api.service.nng.NNGCommunityWebService
import kotlin.jvm.internal.Ref

internal class OauthUrlLaunch(
    private val holder: Ref.ObjectRef<*>,
    private val activity: Activity,
    private val serviceId: Long,
    private val authLaunch: Boolean
) : () -> Unit {

    override fun invoke() {
        // Throws ClassCastException unless the holder contains a CategoryProvider.
        val provider = holder.element as NngCategoryProvider
        ApiClient.serviceCache.clear()
        val service = ApiClient.createRetrofitService(NNGCommunityWebService) as NNGCommunityWebService.ApiService
        val url = service.getOauthUrl(
            provider.settings.requireSetting().lounge,
            serviceId
        ).url

        // Set before the navigation is posted, so code reading the current activity sees this one.
        ActivityHolder.activity = activity
        // the new instance is not used
        NngCategoryProvider()

        // Navigation runs on the main thread: the page opens in the SDK's web view dialog.
        LoginUtils.runOnMainThread {
            val page = WebPageDialog(activity, url)
            ActivityHolder.listener = page
            page.show()
        }
    }
}
