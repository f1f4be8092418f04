/*
 * Static helper forwarding a result object to an OutcomeReceiver's onResult callback.
 */
package unnamed;

import android.os.OutcomeReceiver;

public final class OutcomeReceiverHelper {
    public static void deliverResult(OutcomeReceiver outcomeReceiver, Object obj) {
        outcomeReceiver.onResult(obj);
    }
}
