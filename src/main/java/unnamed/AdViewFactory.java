/*
 * Builds ad views of a requested size and passes every collaborator it receives straight to the
 * wy2 superclass constructor. The a override creates an o53 on the given context and stores the
 * size spec on it. It then sets the view's minimum height and width from that spec, converting
 * each from dp to pixels.
 */
package unnamed;

import dramerex.ex0;

import android.content.Context;

import java.util.Objects;

import kotlin.coroutines.CoroutineContext;

public final class AdViewFactory extends dramerex.wy2
{
    @Override
    public final dramerex.o53 a(Context context, AdSizeSpec sizing) {
        // These getClass calls throw a NullPointerException at once if sizing or context is null,
        // before any view is created.
        sizing.getClass();
        context.getClass();
        sizing.getClass();
        final dramerex.o53 adView = new dramerex.o53(Objects.requireNonNull(context));
        // The spec must be stored first, because the width two lines down is read back through
        // adView.a rather than from sizing.
        adView.a = sizing;
        // Both minimums come from the spec in dp and go through AdUtils.dpToPx, so the view keeps
        // at least the requested size in pixels.
        adView.setMinimumHeight(AdUtils.dpToPx(context, sizing.height));
        adView.setMinimumWidth(AdUtils.dpToPx(context, adView.a.width));
        return adView;
    }

    public AdViewFactory(Context activityProvider, CoroutineContext coroutineContext, CoroutineContext coroutineContext2, CoroutineContextHolder coroutineContextHolder, CoroutineContextHolder coroutineContextHolder2, ExtendedListener listener, dramerex.e33 adDependency, dramerex.ao0 adSettings, AdEnvironment adEnvironment, dramerex.ks3 adState, ex0 adExecutor, dramerex.g83 adLogger, String adId, dramerex.j53 adViewListener, dramerex.ja1 adMonitor, boolean isEnabled, dramerex.md1 adMediator, OptInFlow optInFlow, dramerex.qn adQueue) {
        super(activityProvider, coroutineContext, coroutineContext2, coroutineContextHolder, coroutineContextHolder2, listener, adDependency, adSettings, adEnvironment, adState, adExecutor, adLogger, adId, adViewListener, adMonitor, isEnabled, adMediator, optInFlow, adQueue);
    }
}
