/*
 * Insets listener that hands the view and its insets to AuthV4AppleSignInView.b and returns
 * whatever insets that call produces.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import com.galvivo.authv4.webviewflow.AuthV4AppleSignInView;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        return AuthV4AppleSignInView.b(view, windowInsets);
    }
}
