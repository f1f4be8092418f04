package unnamed;

import java.util.concurrent.Callable;

/**
 * A task that returns a result.
 */
public interface ResultTask extends Callable {}
