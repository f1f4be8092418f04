/*
 * A process-wide registry that indexes broadcast receivers two ways: by receiver, listing its
 * intent filters, and by action, listing receivers. Removal walks from a receiver's filters to
 * every action they name and strips the receiver from each action list, so the two maps stay
 * consistent.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class LocalBroadcastRegistry {
   public static final String TAG = StringFog.decrypt("", "");
   public static final Object lock = new Object();
   public static LocalBroadcastRegistry instance = null;
   public final Context context;
   public boolean enabled = true;
   public final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receiversByFilter = new HashMap<>();
   public final HashMap receiversByAction = new HashMap<>();
   public final ArrayList pendingActions = new ArrayList<>();

   public LocalBroadcastRegistry(Context context) {
      this.context = context;
      // The handler is created on the main looper but not kept.
      new LocalHandler(this, context.getMainLooper());
   }

   /**
    * Created once under the static lock from the application context, so the shared registry does
    * not keep the caller's own context alive.
    */
   public static LocalBroadcastRegistry getInstance(Context context) {
      LocalBroadcastRegistry registry;
      synchronized(lock) {
         registry = instance;
         if (registry == null) {
            registry = new LocalBroadcastRegistry(context.getApplicationContext());
            instance = registry;
         }
      }

      return registry;
   }

   public final synchronized void unregisterAll() {
      this.enabled = false;
      synchronized(this.receiversByFilter) {
         // Iterating a copy of the keys lets unregisterReceiver remove entries from the real map
         // without a ConcurrentModificationException.
         Iterator iterator = (new HashMap<>(this.receiversByFilter)).keySet().iterator();

         while(iterator.hasNext()) {
            BroadcastReceiver receiver = (BroadcastReceiver)iterator.next();
            this.unregisterReceiver(receiver);
         }
      }
   }

   public final void unregisterReceiver(BroadcastReceiver receiver) {
      synchronized(this.receiversByFilter) {
         // An unknown receiver yields null, and the method returns without changing anything.
         ArrayList filterList = (ArrayList)this.receiversByFilter.remove(receiver);
         if (filterList != null) {
            for(int filterIdx = 0; filterIdx < filterList.size(); ++filterIdx) {
               IntentFilter filter = (IntentFilter)filterList.get(filterIdx);

               for(int actionIdx = 0; actionIdx < filter.countActions(); ++actionIdx) {
                  String action = filter.getAction(actionIdx);
                  ArrayList receivers = (ArrayList)this.receiversByAction.get(action);
                  if (receivers != null) {
                     // Scanning backwards keeps removals from shifting entries not yet checked,
                     // and the identity comparison removes every occurrence of this receiver.
                     for(int receiverIdx = receivers.size() - 1; receiverIdx >= 0; --receiverIdx) {
                        if (receivers.get(receiverIdx) == receiver) {
                           receivers.remove(receiverIdx);
                        }
                     }

                     // Example: with A mapped to [R, S] and B to [R], removing R leaves A as [S]
                     // and drops B entirely.
                     if (receivers.size() <= 0) {
                        this.receiversByAction.remove(action);
                     }
                  }
               }
            }

            return;
         }
      }
   }
}
