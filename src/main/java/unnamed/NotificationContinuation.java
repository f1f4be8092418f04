/*
 * Stack trace filter and Task continuation, shared through one INSTANCE. filter makes a single
 * pass and records the latest index of each element. When an element reappears and the span since
 * it was last seen repeats immediately, that span counts as one cycle. It is copied only while the
 * run of cycles is still below MAX_CYCLES. then turns a Bundle task result into a CloudMessage.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

/**
 * Filters the stack trace of an exception, collapsing recursive patterns so that at most
 * {@link #MAX_CYCLES} repetitions of each remain; also turns a task's bundle into a
 * {@link CloudMessage}.
 */
public final class NotificationContinuation implements StackTraceFilter,
    Continuation<Bundle, CloudMessage> {

  public static final NotificationContinuation INSTANCE = new NotificationContinuation();

  private static final int MAX_CYCLES = 10;

  @Override
  public StackTraceElement[] filter(final StackTraceElement[] stackTrace) {
    final HashMap<StackTraceElement, Integer> seenElements = new HashMap<>();
    final StackTraceElement[] filteredStackTrace = new StackTraceElement[stackTrace.length];
    int filteredIdx = 0;
    // The first occurrence of a pattern counts as one, so repeats are copied until ten copies
    // exist; any element that does not repeat resets the count to 1.
    int numCycles = 1;

    for (int idx = 0; idx < stackTrace.length; idx++) {
      final StackTraceElement element = stackTrace[idx];
      final Integer last = seenElements.get(element);
      if (last != null) {
        final int period = idx - last;
        // The check is skipped when a full period would run past the end of the trace.
        if (idx + period <= stackTrace.length) {
          int j;
          for (j = 0; j < period; j++) {
            if (!stackTrace[last + j].equals(stackTrace[idx + j])) {
              break;
            }
          }
          if (j == period) {
            // Example: A,B,A,B,A,B,C keeps all seven elements because only three cycles occur,
            // while a span that appears twelve times in a row keeps ten copies and drops two.
            if (numCycles < MAX_CYCLES) {
              final int copyLen = idx - last;
              System.arraycopy(stackTrace, idx, filteredStackTrace, filteredIdx, copyLen);
              filteredIdx += copyLen;
              numCycles++;
            }
            seenElements.put(element, idx);
            // Jumps past the matched span; the loop's own increment supplies the final step.
            idx += period - 1;
            continue;
          }
        }
      }
      filteredStackTrace[filteredIdx++] = stackTrace[idx];
      numCycles = 1;
      seenElements.put(element, idx);
    }

    final StackTraceElement[] filteredAndTruncatedStackTrace =
        new StackTraceElement[filteredIdx];
    System.arraycopy(filteredStackTrace, 0, filteredAndTruncatedStackTrace, 0, filteredIdx);

    // When nothing was dropped, the input array itself is returned.
    return
        filteredIdx < stackTrace.length ? filteredAndTruncatedStackTrace : stackTrace;
  }

  @Override
  public CloudMessage then(final Task<Bundle> task) {
    // getResult throws if the task failed, and a missing notification_data entry makes the
    // continuation return null.
    final Intent intent = task.getResult().getParcelable("notification_data");
    if (intent != null) {
      return new CloudMessage(intent);
    }
    return null;
  }
}
