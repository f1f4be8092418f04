/*
 * Bridge function returning the urls field of the WebTrafficObject at args index 0.
 */
package unnamed;

import com.hyprmx.android.sdk.api.data.WebTrafficObject;

import java.util.ArrayList;

public final class WebTrafficUrlsExtractor implements BridgeFunction {
    @Override
    public final Object call(ArrayList args, AdLaunchHelper helper) {
        return ((WebTrafficObject) args.get(0)).urls;
    }
}
