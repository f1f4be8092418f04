/*
 * Task that runs TaskOwner.process for its owner. If that throws anything, it reports the
 * throwable through ErrorReporter and clears owner.running.
 */
package unnamed;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class RetryTask extends BaseTask {
  public final TaskOwner owner;

  public RetryTask(TaskOwner taskOwner) {
    this.owner = taskOwner;
  }

  @Override
  public final void execute() {
    try {
      TaskOwner.process(this.owner);
    } catch (Throwable throwable) {
      String decrypt = StringFog.decrypt("", "");
      ErrorReporter.report(decrypt, decrypt, StringFog.decrypt("", ""), throwable, null, true);
      // running is cleared while holding the owner's monitor, so code that synchronizes on the
      // owner sees the reset.
      synchronized (this.owner) {
        this.owner.running = false;
      }
    }
  }
}
