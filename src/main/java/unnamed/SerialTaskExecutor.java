/*
 * Runs posted work one item at a time, in posting order, on the given ExecutorService by chaining
 * each item onto the previous task with continueWithTask. lastTask is the tail of that chain and
 * is read and replaced only under lock, so concurrent posts each link to a distinct predecessor.
 * The chain starts from an already completed task.
 */
package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class SerialTaskExecutor implements Executor {

    public final Object lock;
    public Task<?> lastTask;
    public final ExecutorService executor;

    public SerialTaskExecutor(ExecutorService executorService) {
        lock = new Object();
        lastTask = Tasks.forResult(null);
        executor = executorService;
    }

    public final Task<Void> postRunnable(final Runnable runnable) {
        synchronized(lock) {
            final Task<?> task = lastTask;
            RunnableContinuation adapter = new RunnableContinuation(runnable);
            // continueWithTask runs the continuation after task finishes, whether it succeeded or
            // failed.
            lastTask = task.continueWithTask(executor, adapter);
            return (Task<Void>) lastTask;
        }
    }

    public final <T> Task<T> continueWith(final Callable<Task<T>> callable) {
        synchronized(lock) {
            final Task<?> task = lastTask;
            CallableContinuation adapter = new CallableContinuation(callable);
            lastTask = task.continueWithTask(executor, adapter);
            return (Task<T>) lastTask;
        }
    }

    @Override
    public final void execute(final Runnable runnable) {
        // Work passed to execute goes straight to the executor and is not ordered with posted
        // tasks.
        executor.execute(runnable);
    }
}
