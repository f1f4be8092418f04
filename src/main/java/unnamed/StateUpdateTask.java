/*
 * Task that updates a stored session's state: it looks up the record by key, sets the new state
 * value, marks it UPDATED and saves it back under the same key.
 */
package unnamed;

public final class StateUpdateTask extends BaseTask {
    public final SessionStore store;
    public final String key;
    public final SessionStateValue state;

    public StateUpdateTask(SessionStore store, String key, SessionStateValue state) {
        this.store = store;
        this.key = key;
        this.state = state;
    }

    @Override
    public final void execute() {
        SessionStore sessionStore = this.store;
        String key = this.key;
        SessionRecord record = sessionStore.findRecord(key);
        // A missing record makes the task do nothing; no record is created.
        if(record != null) {
            record.stateValue = this.state;
            record.setStatus(SessionStatus.UPDATED);
            SessionStore.saveRecord(sessionStore, key, record);
        }
    }
}
