/*
 * When run, calls remove with the stored key on the c member reached through the holder's b field,
 * on whatever thread runs the task.
 */
package unnamed;

/** Removes the key from the service holder's registry. */
public final class CacheRemovalTask implements Runnable {
  public final String key;
  public final com.google.android.play.core.hsdp.service.b serviceHolder;
  public CacheRemovalTask(com.google.android.play.core.hsdp.service.b serviceHolder, String assetId) {
    this.serviceHolder = serviceHolder;
    this.key = assetId;
  }

  @Override
  public final void run() {
    this.serviceHolder.b.c.remove(this.key);
  }
}
