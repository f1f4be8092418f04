/*
 * Decides which URLs a web view hands off, in one of two modes fixed at construction. In mode 0,
 * hosts outside a few known domains and paths count as external and are opened through
 * UrlLauncher. Any other mode accepts a custom scheme and uses the host to start login or close
 * the page.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.WebView

import com.navercorp.nng.android.sdk.ui.WebViewFragment

import kotlin.jvm.internal.Ref

class WebViewUrlHandler(val fragment: WebViewFragment, val mode: Int) : WebViewClientBase() {

    override fun shouldOverrideUrl(url: String?): Boolean {
        when (mode) {
            0 -> {
                Log.d("ExternalHostUriPlugin", "url:$url")
                val uri = Uri.parse(url)
                // A URL without a host is not overridden.
                val host = uri.host ?: return false
                // contains is used rather than equality, so subdomains, and any host that embeds
                // these strings, count as internal.
                val hostCheck = !host.contains("ncc.naver.com") && !host.contains("game.naver.com")
                val inappCheck = !host.contains("m.photoviewer.naver.com")
                val segments = uri.pathSegments
                // Only the first path segment is checked; for example, /inapp_view/x stays in the
                // web view, while /view/inapp_x is overridden.
                val pathCheck = !(segments.size > 0 &&
                    (segments[0].startsWith("inapp_") || segments[0].startsWith("sdk_lounge")))
                return hostCheck && pathCheck && inappCheck
            }
            else -> {
                val scheme = Uri.parse(url).scheme
                // Any scheme containing navergamesdk is matched, not only an exact one, and a
                // missing scheme gives false.
                return scheme?.contains("navergamesdk") ?: false
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        when (mode) {
            0 -> {
                val context = fragment.parentActivity
                // Returns true only when the launcher call completes; any exception leaves loading
                // to the web view.
                return try {
                    UrlLauncher.openUrl(context, url)
                    true
                } catch (e: Exception) {
                    false
                }
            }
            else -> {
                // Kept in a Ref so that LoginCallback3 receives the same holder this method
                // filled.
                val contextRef = Ref.ObjectRef<Activity>()
                contextRef.element = fragment.parentActivity
                try {
                    val host = Uri.parse(url).host
                    if (host != null) {
                        // Other hosts fall through to false, and an exception while parsing or
                        // dispatching also returns false.
                        when (host) {
                            "login" -> {
                                val ctx = contextRef.element as Context
                                LoginUtils.requireLogin(ctx, LoginCallback3(view, contextRef))
                                return true
                            }
                            "closePage" -> {
                                ActivityHolder.listener?.closePage()
                                return true
                            }
                        }
                    }
                } catch (e: Exception) {
                    return false
                }
                return false
            }
        }
    }
}
