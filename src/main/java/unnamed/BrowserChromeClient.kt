package unnamed

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.navercorp.nng.android.sdk.InAppBrowserActivity

/** Moves the in-app browser's progress bar with the page's loading progress. */
internal class BrowserChromeClient(val activity: InAppBrowserActivity) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        activity.mWebviewProgressbar.progress = newProgress
    }
}

/** Keeps the browser's view within the visible frame, so the keyboard does not cover the page. */
internal class BrowserLayoutListener(val view: View) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val frame = Rect()
        view.getWindowVisibleDisplayFrame(frame)
        val height = frame.height()
        if (height > 0 && view.layoutParams.height != height) {
            view.layoutParams.height = height
            view.requestLayout()
        }
    }
}
