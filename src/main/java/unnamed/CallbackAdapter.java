/*
 * Adapts one stored target object to three callback interfaces: a media3 listener event, a
 * file-download completion, and a success listener. Given a topic syncer, the success listener
 * starts its sync immediately when the messaging instance allows it and no sync is already
 * pending.
 */
package unnamed;

import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;

import com.facebook.appevents.internal.FileDownloadTask;
import com.facebook.appevents.ml.ModelManager;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.List;

public final class CallbackAdapter implements OnSuccessListener, FileDownloadTask.Callback, ListenerSet.Event {
    public final Object target;

    public CallbackAdapter(Object target) {
        this.target = target;
    }

    @Override
    public void invoke(Object singleEventHandler) {
        SimpleBasePlayer.S((SimpleBasePlayer.State) this.target, (Player.Listener) singleEventHandler);
    }

    @Override
    public void onComplete(File file) {
        ((ModelManager.TaskHandler.Companion) null).b((List) this.target, file);
    }

    @Override
    public void onSuccess(Object obj) {
        FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
        TopicSyncer syncer = (TopicSyncer) obj;
        // Returns early unless the messaging check g.a() passes and the syncer's store has a
        // pending operation.
        if (!firebaseMessaging.g.a() || syncer.store.peekNextOperation() == null) {
            return;
        }
        boolean scheduled;
        // The flag is read under the syncer's own lock, and a sync that is already scheduled is
        // left alone, so this path never starts a second one.
        synchronized (syncer) {
            scheduled = syncer.syncScheduled;
        }
        if (scheduled) {
            return;
        }
        syncer.syncWithDelay(0L);
    }
}
