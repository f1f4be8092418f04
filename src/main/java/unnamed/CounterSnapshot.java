/*
 * Abstract read-only pair of a count and a total duration in milliseconds.
 */
package unnamed;

public abstract class CounterSnapshot {

  public abstract int getCount();

  public abstract long getTotalMillis();
}
