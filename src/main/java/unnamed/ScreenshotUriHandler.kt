/*
 * Passes the URI to the owner's screenshot handling when the string contains "screenshot",
 * ignoring case.
 */
package unnamed

import android.net.Uri

class ScreenshotUriHandler(val owner: GalleryPicker, val uri: Uri) : (String) -> Unit {
    override fun invoke(value: String) {
        if (value.contains("screenshot", ignoreCase = true)) {
            owner.handleScreenshot(uri, ScreenshotAction(owner, uri))
        }
    }
}
