/*
 * Defers an ad load until a continuation step runs: apply ignores its input, takes the
 * AdRequestHandler that adLoader.b.f yields, and loads with the context, ad unit id, view and
 * activity captured at construction, returning that call's NullableRef.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AdLoadContinuation implements AsyncTransform {
    public final dramerex.ia adLoader;

    public final Context context;

    public final String adUnitId;
    public final View view;
    public final Activity activity;

    public AdLoadContinuation(dramerex.ia adLoader, Context context, String adUnitId, View view, Activity activity) {
        this.adLoader = adLoader;
        this.context = context;
        this.adUnitId = adUnitId;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final NullableRef apply(Object input) {
        return ((AdRequestHandler) adLoader.b.f.get()).load(context, adUnitId, view, activity);
    }
}
