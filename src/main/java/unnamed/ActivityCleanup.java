package unnamed;

import android.app.Activity;

/**
 * BaseTask that posts a cleanup callback for a tracked activity and detaches it
 * from its host once it is finishing.
 */
public final class ActivityCleanup extends BaseTask {
    public final Activity activity;
    public final ActivityHost owner;


    /**
     * @param owner the ActivityHost that owns this task
     * @param activity the Activity to clean up
     */
    public ActivityCleanup(ActivityHost owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void execute() {
        ActivityHost host = this.owner;
        Activity current = this.activity;
        if (ActivityHost.isTracking(host, current)) {
            TaskRunner.post(new CleanupCallback(this));
            if (host.trackingEnabled && host.attached && current.isFinishing()) {
                host.detach(current);
                host.attached = false;
            }
        }
    }
}
