/*
 * Wraps the launch of a feed-write task, built from the stored activity, request code, key, label
 * and URI, in LoginUtils.requireLogin.
 */
package unnamed

import android.app.Activity
import android.net.Uri

class ActivityLaunchAction(
    val activity: Activity,
    val requestCode: Int,
    val key: String,
    val label: String,
    val uri: Uri
) : () -> Unit {
    override fun invoke() {
        LoginUtils.requireLogin(activity, FeedWriteLaunchTask(activity, requestCode, key, label, uri))
    }
}
