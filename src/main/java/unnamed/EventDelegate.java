/*
 * Wraps one stored target. As a task success listener it passes the target, as a Function1, with
 * the result to a static handler; as a ListenerSet event it applies the target, as player state,
 * to each listener.
 */
package unnamed;

import androidx.credentials.playservices.HiddenActivity;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

public final class EventDelegate implements OnSuccessListener, ListenerSet.Event {
  public final Object target;

  @Override
  public final void onSuccess(Object tResult) {
    HiddenActivity.e((Function1) this.target, tResult);
  }

  public EventDelegate(Object listener) {
    this.target = listener;
  }

  @Override
  public final void invoke(Object obj) {
    SimpleBasePlayer.e((SimpleBasePlayer.State) this.target, (Player.Listener) obj);
  }
}
