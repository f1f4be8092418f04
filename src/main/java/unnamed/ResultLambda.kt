/*
 * A callback whose behaviour depends on which public constructor built it. Mode 0 takes a Boolean
 * result for a picked URI, and mode 1 takes a chosen SimpleLounge for a feed fragment.
 */
package unnamed

import android.app.Activity
import android.net.Uri
import android.os.Build

import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge

class ResultLambda private constructor(private val mode: Int, private val target: Any, private val payload: Any?) : (Any?) -> Unit {

    constructor(picker: GalleryPicker, uri: Uri) : this(0, picker, uri)

    /**
     * The fragment is stored as target and the activity as payload, the reverse of the argument
     * order.
     */
    constructor(activity: Activity, fragment: FeedListFragment) : this(1, fragment, activity)

    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                val uri = payload as Uri
                // The current activity is set and StreamTask is posted even when the flag is
                // false. Only the URI processing depends on the flag.
                val flag = value as Boolean
                val selector = target as GalleryPicker

                selector.activity.let {
                    ActivityHolder.currentActivity = it

                    LoginUtils.runOnMainThread(StreamTask(it, 1))

                    if (flag) {
                        // Android 10 (API 29) and later use processUri. Older versions use
                        // processUriLegacy.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            selector.processUri(uri, UriResultCallback(selector, uri))
                        } else {
                            selector.processUriLegacy(uri, LegacyUriResultCallback(selector, uri))
                        }
                    }
                }
            }
            else -> {
                val lounge = value as SimpleLounge
                val fragment = target as FeedListFragment
                val activity = payload as Activity
                val callback = LoungeSelection(fragment, lounge, activity)
                val provider = NngCategoryProvider()

                // If there is no current activity, or fetchCategory returns null, the lounge
                // selection is dropped and neither callback runs.
                ActivityHolder.currentActivity?.let {
                    val task = provider.fetchCategory(it)

                    if (task != null) {
                        val successCallback = LoungeSuccessCallback(fragment, callback)
                        val errorCallback = LoungeFailureCallback(callback)
                        task.call(successCallback, errorCallback)
                    }
                }
            }
        }
    }
}
