/*
 * Keeps one lazily created shared tracker and a set of activities, and getActivities hands callers
 * a snapshot of that set instead of the live collection.
 */
package unnamed;

import android.app.Activity;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class ActivityTracker {
   public static ActivityTrackerImpl instance;
   public boolean active = false;
   public final HashSet<Activity> activities = new HashSet<>();

   static {
      StringFog.decrypt("", "");
   }

   /**
    * Synchronized on the class, so concurrent first calls create only one ActivityTrackerImpl.
    */
   public static synchronized ActivityTracker getInstance() {
      ActivityTrackerImpl tracker = instance;
      if (tracker == null) {
         tracker = new ActivityTrackerImpl();
         instance = tracker;
      }

      return tracker;
   }

   public abstract Activity getCurrentActivity();

   public final synchronized ArrayList<Activity> getActivities() {
      // Copying under the instance lock gives a consistent snapshot; the HashSet holds each
      // activity once and in no fixed order.
      return new ArrayList<>(this.activities);
   }
}
