package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.util.Pair
import com.navercorp.nng.android.core.api.entity.JackpotBody
import com.navercorp.nng.android.sdk.InAppBrowserActivity
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import com.navercorp.nng.android.sdk.api.service.nng.NNGAnalyticsService

/** The community SDK's small callbacks and actions, named as NNGLink calls them. */
object SdkLog {
    @JvmStatic fun d(message: String) { Log.d("NNGSdk", message) }
}

class SuccessCallback : ActivityHolder<Any?>(0)

open class FailureCallback : ApiErrorHandler()

class ErrorLogCallback(kind: Int) : ApiErrorHandler()

class BannerFailureCallback : ApiErrorHandler()

class BannerListCallback(val handler: SorryBannerHandler) : ActivityHolder<BannerResponse>(0) {
    override fun onSuccess(result: BannerResponse) = handler.show(result)
}

/** Shows the downtime ("sorry") banners of the lounge, one line a banner; none shows nothing. */
class SorryBannerHandler(val activity: Activity, val kind: Int) {
    fun show(response: BannerResponse) {
        val titles = response.bannerGroups.flatMap { it.bannerItems }.map { it.title.orEmpty() }
        if (titles.isEmpty()) return
        ActivityHolder.readyPopup = AlertDialog.Builder(activity).setItems(titles.toTypedArray(), null).show()
    }
}

/** Default login processor until the game sets its own: reports success at once. */
class InitCompleteCallback(val kind: Int) : LoginProcessor() {
    override fun executeLoginProcess(callback: (Boolean) -> Unit) = callback(true)
    override fun executeLogoutProcess() {}
}

object JackpotSenderHolder {
    @JvmField var sender: JackpotLogSender? = null
}

enum class TrackingEvent(val actionId: String) { INIT_TRACKING("init") }

/** Sends one event with the client fields to the analytics log. */
object Analytics2 {
    @JvmStatic
    fun logEvent(event: TrackingEvent, vararg extras: Pair<String, String?>) {
        val client = HashMap<String, Any>(JackpotSenderHolder.sender?.buildParams().orEmpty())
        val values = HashMap<String, Any>()
        values["action_id"] = event.actionId
        values["extra"] = extras.associate { it.first to it.second.orEmpty() }
        (ApiClient.create(NNGAnalyticsService) as NNGAnalyticsService.ApiService)
            .postLog(JackpotBody(client, values)).enqueue(ActivityHolder(0), ErrorLogCallback(0))
    }
}

/** Unloads the SDK: drops the current screen and activity and tells the game. */
class SdkUnloadAction(val kind: Boolean) : () -> Unit {
    override fun invoke() {
        ActivityHolder.readyPopup?.dismiss()
        ActivityHolder.readyPopup = null
        ActivityHolder.screen?.dismiss()
        ActivityHolder.screen = null
        ActivityHolder.listener?.closePage()
        ActivityHolder.activity = null
        ActivityHolder.sdkLoadListener?.onSdkDidUnloaded()
    }
}

/** Opens a page of the lounge in the SDK's in-app browser. */
internal fun openInAppBrowser(activity: Activity, url: String) {
    activity.startActivity(Intent(activity, InAppBrowserActivity::class.java).putExtra("URL", url))
}
