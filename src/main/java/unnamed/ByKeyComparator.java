/*
 * Orders objects either by their string form (type 0) or, for any other type, by the canonical
 * class name of each zzj.
 */
package unnamed;

import com.google.android.gms.analytics.zzj;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ByKeyComparator implements Comparator {
   public final int type;

   public ByKeyComparator(int type) {
      this.type = type;
   }

   @Override
   public final int compare(Object a, Object b) {
      int type = this.type;
      switch(type) {
      case 0:
         String left = a != null ? a.toString() : null;
         String right = b != null ? b.toString() : null;
         // compareValues accepts nulls and places a null string before any non-null one.
         return ComparisonsKt.compareValues(left, right);
      default:
         zzj zzj1 = (zzj)a;
         zzj zzj2 = (zzj)b;
         String name1 = zzj1.getClass().getCanonicalName();
         String name2 = zzj2.getClass().getCanonicalName();
         // Two objects of the same class compare as 0.
         return name1.compareTo(name2);
      }
   }
}
