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
        val provider = holder.element as CategoryProvider
        ApiClient.coroutines.executeSerial()
        val service = ApiClient.createRetrofitService<NNGCommunityWebService.ApiService>(NNGCommunityWebService)
        val url = service.getOauthUrl(
            provider.settings.current().categoryId,
            serviceId
        ).url

        // Set before the navigation is posted, so code reading the current activity sees this one.
        ActivityHolder.currentActivity = activity
        // the new instance is not used
        CategoryProvider()

        // Navigation runs on the main thread; authLaunch is passed as the Custom Tabs choice.
        LoginUtils.runOnMainThread(
            BoardNavigationAction(
                activity = activity,
                url = url,
                useCustomTabs = authLaunch
            )
        )
    }
}
