/*
 * Registers a receiver on the loading activity with RECEIVER_NOT_EXPORTED, so broadcasts sent by
 * other apps are not delivered to it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.mbridge.msdk.out.LoadingActivity;

public final class ReceiverRegistrar {

  public static void registerReceiver(LoadingActivity act, BroadcastReceiver receiver, IntentFilter filter) {
    act.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
  }
}
