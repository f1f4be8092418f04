/*
 * Creates a FeedWriteFragment for the activity, prefilled with the stored title, body and image
 * URI.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.net.Uri

class ShareDialogLambda(
    private val activity: Activity,
    private val title: String,
    private val body: String,
    private val imageUri: Uri
) : (Dialog) -> FeedWriteFragment {
    /**
     * The dialog argument is ignored, and each call builds a fresh fragment.
     */
    override fun invoke(dialog: Dialog): FeedWriteFragment {
        val f = FeedWriteFragment(activity)
        f.title = title
        f.body = body
        f.imageUri = imageUri
        return f
    }
}
