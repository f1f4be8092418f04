/*
 * Reloads a fragment's web view when the user pulls a SwipeRefreshLayout, acting as that layout's
 * refresh listener.
 */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.navercorp.nng.android.sdk.ui.WebViewFragment;

public final class ActionBinding implements SwipeRefreshLayout.OnRefreshListener {
    public final Object target;

    public ActionBinding(Object obj) {
        this.target = obj;
    }

    /**
     * The target is cast on every refresh, so a target that is not a WebViewFragment throws
     * ClassCastException here.
     */
    @Override
    public final void onRefresh() {
        ((WebViewFragment) this.target).getWebView().reload();
    }
}
