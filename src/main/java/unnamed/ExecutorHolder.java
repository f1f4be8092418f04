/*
 * Holds one mutable static thread pool executor, which is null until assigned.
 */
package unnamed;

import java.util.concurrent.ThreadPoolExecutor;

public final class ExecutorHolder {
    public static ThreadPoolExecutor executor;
}
