/*
 * Finds the topmost View above a WebView by walking parent links.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;

public final class RootViewFinder
        extends ViewFinderBase {
    @Override
    public final Object findRootView(WebView webView) {
        View view0 = webView;
        Rect rect = ViewGeometry.rect;
        // Climbs while the parent is a View and stops at the first non-View parent, returning the
        // highest View reached, or the WebView itself if it has none.
        while (view0.getParent() instanceof View) {
            view0 = (View) view0.getParent();
        }
        return view0;
    }
}
