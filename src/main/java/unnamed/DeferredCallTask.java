/*
 * Task that, when executed, dispatches a named call with its captured item list on the owning
 * session's channel.
 */
package unnamed;

import java.util.List;

public final class DeferredCallTask extends BaseTask {
    public final Session owner;
    public final String name;
    public final List items;

    public DeferredCallTask(Session session, String str, List list) {
        this.owner = session;
        this.name = str;
        this.items = list;
    }

    @Override
    public final void execute() {
        // The name goes through ArgumentChecks.format with two literal parts before dispatch, and
        // both boolean flags are always passed as false.
        EventDispatcher.dispatch(this.owner.channel, ArgumentChecks.format("", "", this.name), false, false, this.items);
    }
}
