package unnamed;

import androidx.arch.core.util.Function;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.navercorp.nng.android.sdk.ui.WebViewFragment;

public final class ActionBinding implements ListenerSet.Event, SwipeRefreshLayout.OnRefreshListener, Function {
    public final Object target;

    public ActionBinding(Object obj) {
        this.target = obj;
    }

    @Override
    public final Object apply(Object obj) {
        return com.applovin.impl.sdk.ad.b.a((com.applovin.impl.sdk.ad.b) this.target, (com.applovin.impl.m5) obj);
    }

    @Override
    public final void invoke(Object obj) {
        SimpleBasePlayer.X((SimpleBasePlayer.State) this.target, (Player.Listener) obj);
    }

    @Override
    public final void onRefresh() {
        int i = WebViewFragment.y;
        ((WebViewFragment) this.target).getWebView().reload();
    }
}
