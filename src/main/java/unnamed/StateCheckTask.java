/*
 * Marks the session tracker as closing, completes it with false only when no record is queued,
 * running or created, and then reschedules the manager when the feature flag is enabled.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class StateCheckTask extends BaseTask {
    public final SessionHost host;

    public StateCheckTask(SessionHost owner) {
        super();
        this.host = owner;
    }

    @Override
    public final void execute() {
        SessionStore sessionStore = this.host.manager.sessionStore;
        // The tracker is left open while any record is still in one of these states
        checkRecords:
        if (sessionStore != null) {
            SessionTracker tracker = sessionStore.tracker;
            if (tracker != null) {
                tracker.closing = true;
                HashMap hashMap = ((SessionStore) tracker.owner.store).records;
                // Records are copied to a new list before scanning; an empty map gives an empty
                // list, so the tracker is completed at once.
                for (Object item : (hashMap.isEmpty() ? new ArrayList() : new ArrayList(hashMap.values()))) {
                    SessionRecord sessionRecord = (SessionRecord) item;
                    if (sessionRecord.status == SessionStatus.QUEUED || sessionRecord.status == SessionStatus.RUNNING || sessionRecord.status == SessionStatus.CREATED) {
                        break checkRecords;
                    }
                }
                tracker.complete(false);
            }
        }
        boolean z;
        // The flag is read while holding the manager's lock, and the reschedule happens after that
        // lock is released.
        synchronized (this.host.manager) {
            z = FeatureState.getInstance().isEnabled();
        }
        if (z) {
            SessionScheduler.reschedule(this.host.manager);
        }
    }
}
