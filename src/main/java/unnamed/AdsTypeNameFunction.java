/*
 * Reads the first list element as ad request parameters and returns the name of their ads type; an
 * empty list throws.
 */
package unnamed;

import io.bidmachine.AdRequestParameters;

import java.util.ArrayList;

public final class AdsTypeNameFunction implements ChannelHandler {
    @Override
    public final Object apply(ArrayList firstValues, InvocationContext t) {
        return ((AdRequestParameters) (firstValues).get(0)).getAdsType().getName();
    }
}
