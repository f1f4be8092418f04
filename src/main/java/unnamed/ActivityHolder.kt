package unnamed

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.navercorp.nng.android.sdk.NNGCallbackListener

/**
 * Callback of a community API call ([ApiCaller.enqueue]); its companion holds the SDK's shared
 * state: the main handler, the current activity and the game's listener.
 */
open class ActivityHolder<T>(@JvmField val kind: Int) {
    open fun onSuccess(result: T) {}

    companion object {
        @JvmField var uiHandler: Handler = Handler(Looper.getMainLooper())
        @JvmField var initialized = false
        @JvmField var activity: Activity? = null
        @JvmField var sdkLoadListener: NNGCallbackListener? = null
        /** The downtime notice on show; hidden in the background, shown again in the foreground. */
        @JvmField var readyPopup: android.app.Dialog? = null
        /** The SDK screen on show. */
        @JvmField var screen: android.app.Dialog? = null
        @JvmField var listener: PageHost? = null
    }
}
