/*
 * Casts the first argument to a cacheable replacement and returns its URL, ignoring the invocation
 * context.
 */
package unnamed;

import com.vungle.ads.internal.model.AdPayload;

import java.util.ArrayList;

// One arg: replacement → URL.
public final class UrlExtractor implements ChannelHandler {
    @Override
    public final Object handle(final ArrayList args, final InvocationContext ctx) {
        return ((AdPayload.CacheableReplacement) args.get(0)).getUrl();
    }
}
