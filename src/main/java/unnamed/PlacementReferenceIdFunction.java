/*
 * Reads the first list element as a placement and returns its reference id; an empty list throws.
 */
package unnamed;

import com.vungle.ads.internal.model.Placement;

import java.util.ArrayList;

public final class PlacementReferenceIdFunction implements ChannelHandler {
    @Override
    public final Object apply(ArrayList firstValues, InvocationContext t) {
        return ((Placement) (firstValues).get(0)).getReferenceId();
    }
}
