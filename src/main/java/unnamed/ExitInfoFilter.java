package unnamed;

import android.app.ApplicationExitInfo;
import android.system.OsConstants;

import java.util.function.Predicate;

/** Matches exits caused by low memory or by SIGKILL. */
public final class ExitInfoFilter implements Predicate<ApplicationExitInfo> {

  @Override
  public final boolean test(ApplicationExitInfo info) {
    // Low memory kill reported with an OOM description.
    boolean isLowMemory =
        info.getReason() == ApplicationExitInfo.REASON_LOW_MEMORY
            && info.getDescription() != null
            && info.getDescription().contains("OOM");

    // Process killed by a SIGKILL signal.
    boolean isSigKill =
        info.getReason() == ApplicationExitInfo.REASON_SIGNALED
            && info.getStatus() == OsConstants.SIGKILL;

    // Either condition alone matches. A low-memory exit without "OOM" in its description does not
    // match.
    return isLowMemory || isSigKill;
  }
}
