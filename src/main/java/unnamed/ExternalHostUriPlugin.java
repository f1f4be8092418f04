/*
 * WebView client hook for the NNG SDK pages. Every URL loading request finishes the SDK and is
 * reported as handled. shouldOverrideUrl logs the URL and returns true only when the parsed host
 * contains the fixed host text and the URL ends with "#logout".
 */
package unnamed;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.navercorp.nng.android.sdk.NNGLink;

import kotlin.text.StringsKt;

public final class ExternalHostUriPlugin extends WebViewClientBase {

    public ExternalHostUriPlugin() {
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        NNGLink.finishSdk();
        return true;
    }

    @Override
    public final boolean shouldOverrideUrl(String url) {
        String TAG = "ExternalHostUriPlugin";
        Log.d(TAG, "url:" + url);
        Uri uri = Uri.parse(url);
        String host = uri.getHost();

        // contains() is a substring test, so any host that includes the fixed text passes, not
        // only an exact match.
        return host != null && url != null && host.contains("game.naver.com") && url.endsWith("#logout");
    }
}
