package unnamed;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.Executor;

/**
 * Executor that hands runnables to {@link ArchTaskExecutor}.
 */
public final class ArchExecutor implements Executor {

  /**
   * Every runnable is forwarded; this class keeps no queue or state of its own.
   */
  @Override
  public final void execute(Runnable runnable) {
    ArchTaskExecutor.b(runnable);
  }
}
