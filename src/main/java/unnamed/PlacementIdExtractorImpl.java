/*
 * Returns the placement id of the first list element, read as an AdObject when index is 0 and as a
 * DiagnosticEvent otherwise.
 */
package unnamed;

import com.unity3d.ads.core.data.model.AdObject;

import gatewayprotocol.v1.DiagnosticEventRequestOuterClass;

import java.util.ArrayList;

public final class PlacementIdExtractorImpl implements ChannelHandler {
   public final int index;

   public PlacementIdExtractorImpl(HandlerOwner owner, int index) {
      this.index = index;
   }

   @Override
   public final Object handle(ArrayList list, InvocationContext context) {
      switch(this.index) {
      case 0:
         // An empty list throws IndexOutOfBoundsException, and a mismatched element type throws
         // ClassCastException.
         return ((AdObject) list.get(0)).getPlacementId();
      default:
         return ((DiagnosticEventRequestOuterClass.DiagnosticEvent) list.get(0)).getPlacementId();
      }
   }
}
