/*
 * Implements the Alipay H5PayCallback interface and holds a scheme, a dialog and a web view. All
 * three are fixed at construction, and the class adds no methods.
 */
package com.galvivo.iapv4;

import android.webkit.WebView;

import com.alipay.sdk.app.H5PayCallback;
import com.galvivo.core.Scheme;

public final class IapWebViewPayCallback implements H5PayCallback {

    public final Scheme scheme;
    public final WebView webView;
    public final IAPWebViewDialog dialog;

    /**
     * The dialog comes before the web view here, unlike the field order.
     */
    public IapWebViewPayCallback(Scheme scheme, IAPWebViewDialog dialog, WebView webView) {
        this.scheme = scheme;
        this.dialog = dialog;
        this.webView = webView;
    }

}
