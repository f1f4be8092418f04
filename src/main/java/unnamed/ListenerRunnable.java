/*
 * Runnable that defers one of three static callbacks, chosen by kind and fed the three stored
 * objects. Kind 0 calls AuthV4Impl.c with a string, a ResultAPI and a maintenance listener. Kind 1
 * calls AuthV4ProviderAdapter.Companion.a with a login listener, a ResultAPI and a logout
 * listener. Any other kind calls NewsV2WebFragment$onCreateView$3.a with the fragment, text and
 * JSON data.
 */
package unnamed;

import com.galvivo.AuthV4;
import com.galvivo.ResultAPI;
import com.galvivo.authv4.AuthV4Impl;
import com.galvivo.authv4.provider.AuthV4ProviderAdapter;
import com.galvivo.promotion.ui.news.NewsV2WebFragment;
import com.galvivo.promotion.ui.news.NewsV2WebFragment$onCreateView$3;

import org.json.JSONObject;

public final class ListenerRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object third;
    public final Object second;

    /**
     * Fixes kind at 2 so that run takes the default branch; the fragment goes into second and the
     * text into first, the slots that run reads them from.
     */
    public ListenerRunnable(NewsV2WebFragment fragment, String text, JSONObject data) {
        this.kind = 2;
        this.second = fragment;
        this.first = text;
        this.third = data;
    }

    public ListenerRunnable(Object first, ResultAPI result, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = result;
        this.third = third;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object listener = this.third;
        Object target = this.first;
        Object payload = this.second;
        switch (kind) {
            case 0:
                AuthV4Impl.c((String) target, (ResultAPI) payload, (AuthV4.AuthV4MaintenanceListener) listener);
                return;
            case 1:
                AuthV4ProviderAdapter.Companion.a((AuthV4ProviderAdapter.ProviderLoginListener) target, (ResultAPI) payload, (AuthV4ProviderAdapter.ProviderLogoutListener) listener);
                return;
            default:
                NewsV2WebFragment$onCreateView$3.a((NewsV2WebFragment) payload, (String) target, (JSONObject) listener);
                return;
        }
    }
}
