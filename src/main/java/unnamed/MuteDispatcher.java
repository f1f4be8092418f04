/*
 * Relays a video mute change to each ad session held by the base class. For every session id and
 * session in the current map, onVideoMute starts a coroutine carrying a SessionMuteUpdate, so the
 * call returns without waiting for any update to finish.
 */
package unnamed;

import dramerex.EventPublisher;
import dramerex.MuteUpdateTask;
import dramerex.SessionMuteEvent;
import dramerex.SessionMuteUpdate;

import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;

public final class MuteDispatcher extends MuteDispatcherBase {
   public final void onVideoMute(boolean muted) {
      Pair pair = new Pair<>(MapsKt.emptyMap(), (Map) this.sessions);
      Map previous = (Map) pair.component1();
      Map current = (Map) pair.component2();
      if (!previous.isEmpty()) {
         for (Map.Entry entry : (Set<Map.Entry>) previous.entrySet()) {
            String adSessionId = (String) entry.getKey();
            AdSession session = (AdSession) entry.getValue();
            EventPublisher event = (EventPublisher) this.eventPublisher;
            SessionMuteEvent muteEvent = new SessionMuteEvent(adSessionId, session, null, muted);
            event.events.publish(muteEvent);
         }
      }

      // Each session gets its own MuteUpdateTask, launched in the shared scope with an empty extra
      // context, so sessions are updated independently rather than one after another.
      for (Map.Entry entry : (Set<Map.Entry>) current.entrySet()) {
         String adSessionId = (String) entry.getKey();
         AdSession session = (AdSession) entry.getValue();
         CoroutineScope scope = (CoroutineScope) this.scope;
         SessionMuteUpdate muteUpdate = new SessionMuteUpdate(adSessionId, session, null, muted);
         CoroutineBuilders.launch(scope, EmptyCoroutineContext.INSTANCE, null, new MuteUpdateTask(muteUpdate, null), 2);
      }
   }

   /**
    * The scope, the session map and the publisher are kept by the base class.
    */
   public MuteDispatcher(CoroutineScope scope, Map<String, ? extends AdSession> sessions, EventPublisher eventPublisher) {
      super(scope, sessions, eventPublisher);
   }
}
