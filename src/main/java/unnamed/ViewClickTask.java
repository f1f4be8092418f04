/*
 * SafeTask that, when executed, passes its stored view to the owner's handler through onView.
 */
package unnamed;

import android.view.View;

public final class ViewClickTask extends SafeTask {
    public final ViewTaskOwner owner;

    public final View view;

    public ViewClickTask(ViewTaskOwner owner, View view) {
        super();
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void execute() {
        owner.handler.onView(view);
    }
}
