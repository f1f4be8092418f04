/*
 * Single click listener that routes each click by kind: kind 0 passes the target and the clicked
 * view to a static ComponentListView method, and every other kind casts the target to a Function1
 * and hands it to a static InMobi method.
 */
package unnamed;

import android.view.View;

import com.mbridge.msdk.config.dynamic.baseview.ComponentListView;

import kotlin.jvm.functions.Function1;

public final class ClickDispatcher implements View.OnClickListener {
   public final int kind;
   public final Object target;

   public ClickDispatcher(final Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onClick(final View view) {
      int kind = this.kind;
      Object target = this.target;
      switch(kind) {
         case 0:
            ComponentListView.a((ComponentListView)target, view);
            break;
         // Any kind other than 0 comes here, so its target must be a Function1 or the cast fails
         // on click.
         default:
            com.inmobi.media.oi.c((Function1)target, view);
      }

   }
}
