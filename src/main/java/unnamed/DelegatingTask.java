/*
 * Adapts a Job to BaseTask; execute runs the job synchronously on the calling thread.
 */
package unnamed;

public final class DelegatingTask extends BaseTask {
    public final Job task;

    public DelegatingTask(Job job) {
        this.task = job;
    }

    @Override
    public final void execute() {
        this.task.run();
    }
}
