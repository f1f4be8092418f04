/*
 * Adapter that holds one target and, in each callback, casts it to the type that callback needs
 * before calling a static helper or the target's own members. Only the methods matching the
 * target's real type can run; the others throw ClassCastException.
 */
package unnamed;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;

import com.veldevik.app.HbrwActivityHelper;

import java.io.IOException;

public final class TargetForwarder implements ActivityResultCallback, org.chromium.net.impl.j.a, ListenerSet.Event {

    public final Object target;

    public TargetForwarder(Object target) {
        this.target = target;
    }

    @Override
    public final void invoke(final Object obj) {
        SimpleBasePlayer.j((SimpleBasePlayer.State) target, (Player.Listener) obj);
    }

    @Override
    public final void onActivityResult(final Object obj) {
        HbrwActivityHelper.a((HbrwActivityHelper) target, (ActivityResult) obj);
    }

    @Override
    public final void run() throws IOException {
        org.chromium.net.impl.h request = (org.chromium.net.impl.h) target;
        // The read completes before the IndexedRunnable with index 4 is queued on request.c, so an
        // IOException from the read skips the queueing.
        request.d.read(request, request.e);
        request.c.execute(new IndexedRunnable(request, 4));
    }
}
