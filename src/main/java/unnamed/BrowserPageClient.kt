/*
 * Shows the hosting InAppBrowserActivity's progress bar while a WebView page loads: visible when
 * the page starts, hidden when it finishes or an error is received.
 */
package unnamed

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.navercorp.nng.android.sdk.InAppBrowserActivity

internal class BrowserPageClient(val activity: InAppBrowserActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        activity.mWebviewProgressbar.visibility = View.GONE
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        activity.mWebviewProgressbar.visibility = View.VISIBLE
    }

    /**
     * This callback also fires for failed subresources such as images, so the bar can hide while
     * the main page is still loading.
     */
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        activity.mWebviewProgressbar.visibility = View.GONE
        super.onReceivedError(view, request, error)
    }
}
