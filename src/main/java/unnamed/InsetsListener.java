/*
 * Stateless insets listener that returns whatever AuthV4MembershipView.b yields for the given view
 * and insets.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import com.galvivo.authv4.webviewflow.AuthV4MembershipView;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        return AuthV4MembershipView.b(view, windowInsets);
    }
}
