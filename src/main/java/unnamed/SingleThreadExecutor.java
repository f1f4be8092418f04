/*
 * Runs tasks on a pool limited to one thread, whose threads come from a zcx factory that is given
 * this executor. execute runs a task inline only when the current thread is the one held in
 * executingThread. Otherwise it queues the task behind earlier ones.
 */
package unnamed;

import com.google.android.gms.internal.consent_sdk.zzcx;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

// Single-thread executor with a 30s idle timeout; runs tasks inline when already on its own thread.
public final class SingleThreadExecutor implements Executor {
    public final AtomicInteger threadCount = new AtomicInteger(1);
    public WeakReference<Thread> executingThread;
    public final ThreadPoolExecutor executor;

    public SingleThreadExecutor() {
        // Starts with a null referent, so the inline check fails and tasks are queued until a
        // thread is stored. The weak reference does not keep a finished thread alive.
        this.executingThread = new WeakReference<Thread>(null);
        final zzcx threadFactory = new zzcx(this);
        (this.executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory)).allowCoreThreadTimeOut(true);
    }

    @Override
    public final void execute(final Runnable runnable) {
        if (Thread.currentThread() == this.executingThread.get()) {
            // A task submitted from the worker thread runs at once instead of waiting behind the
            // task that submitted it.
            runnable.run();
            return;
        }
        this.executor.execute(runnable);
    }
}
