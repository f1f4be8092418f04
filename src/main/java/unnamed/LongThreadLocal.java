package unnamed;

/**
 * A {@link ThreadLocal} whose initial value is 0L.
 */
public final class LongThreadLocal extends ThreadLocal<Long> {

  @Override
  public Long initialValue() {
    return 0L;
  }
}
