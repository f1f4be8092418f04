/*
 * Bridge function that returns DependencyHolder.INSTANCE whatever arguments or helper it gets.
 */
package unnamed;

import com.hyprmx.android.sdk.core.DependencyHolder;

import java.util.ArrayList;

public final class DependencyHolderFunction implements BridgeFunction {
    @Override
    public final Object call(ArrayList args, AdLaunchHelper helper) {
        return DependencyHolder.INSTANCE;
    }
}
