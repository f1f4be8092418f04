/*
 * Bridge handler that reads one identifier from the first list element. Kind 0 treats that element
 * as a CampaignEx and returns its native video tracking string. Any other kind treats it as an
 * InneractiveAdRequest and returns its spot id.
 */
package unnamed;

import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.ArrayList;

public final class AdIdentifierGetter implements JsBridgeHandler {
    public final int kind;

    public AdIdentifierGetter(Tracker tracker, int kind) {
        this.kind = kind;
    }

    @Override // unnamed.JsBridgeHandler
    public final Object execute(ArrayList list, InvocationContext invocationContext) {
        // The kind must match the type of the first element, or the cast throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                return ((CampaignEx) list.get(0)).getNativeVideoTrackingString();
            default:
                return ((InneractiveAdRequest) list.get(0)).getSpotId();
        }
    }
}
