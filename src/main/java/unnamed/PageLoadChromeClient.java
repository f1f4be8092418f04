package unnamed;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A ChromeClient for WebView in which the function onJsPrompt is triggered when
 * the message is received from the web page.
 */
public final class PageLoadChromeClient extends WebChromeClient {
    public final WebPageListener listener;
    public boolean pageLoaded = false;

    /**
     * @param listener using the listener to notify of page load completion and message received
     */
    public PageLoadChromeClient(WebPageListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message,
                                    String defaultValue, JsPromptResult result) {
        listener.onMessage(view, message);
        result.confirm();
        return true;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        if (progress == 100 && !pageLoaded) {
            pageLoaded = true;
            listener.onPageLoaded(view);
        }
    }
}
