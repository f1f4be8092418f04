/*
 * BaseTask whose start hands a ReportRunnable wrapping this task to TaskRunner.execute, keeping a
 * StateCheckTask for that use.
 */
package unnamed;

public final class StartableTask extends BaseTask {
    public final StateCheckTask dispatcher;

    public StartableTask(StateCheckTask stateCheckTask) {
        super();
        this.dispatcher = stateCheckTask;
    }

    @Override
    public final void start() {
        TaskRunner.execute(new ReportRunnable(this));
    }
}
