/*
 * Hosts a banner in a FrameLayout and keeps its minimum size in step with the stored fields. The
 * minimum is zero once a banner handle is attached or while no size is known; otherwise it is the
 * size converted from dp to whole pixels. The fields are public and set from outside, so assign
 * bannerAd or adSize first and then call updateMinimumSize. launchAdJob starts a coroutine with
 * the stored scope and does nothing when no scope is set.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;

/** View that hosts a banner ad. */
public final class BannerContainerView extends FrameLayout {
  public static final int DEFAULT_VALUE;

  static {
    DEFAULT_VALUE = 0;
  }

  public BannerAdHandle bannerAd;

  public AdLoadScope scope;

  public BannerSize adSize;

  public BannerContainerView(Context context) {
    super(context);
  }

  public final void updateMinimumSize() {
    BannerSize size = this.adSize;

    // Once a banner handle is attached, the reserved minimum is cleared to zero, the same as when
    // no size is set.
    if (this.bannerAd != null) {
      setMinimumHeight(DEFAULT_VALUE);
      setMinimumWidth(DEFAULT_VALUE);
    } else if (size == null) {
      setMinimumHeight(DEFAULT_VALUE);
      setMinimumWidth(DEFAULT_VALUE);
    } else {
      Context context = getContext();
      context.getClass();
      Object height = (Object) Integer.valueOf(size.height);
      Context context2 = getContext();
      context2.getClass();
      DisplayMetrics metrics = context2.getResources().getDisplayMetrics();
      metrics.getClass();
      // Unit 1 is dp, so the value is scaled by the display density: 50 at density 2.75 gives
      // 137.5, which the ceil below rounds up to 138 so the reserved space is never smaller than
      // requested.
      float heightFloat = TypedValue.applyDimension(1, ((Integer) height).intValue(), metrics);
      int h = (int) (float) Math.ceil(heightFloat);
      setMinimumHeight(h);
      Context context3 = getContext();
      context3.getClass();
      Object width = (Object) Integer.valueOf(size.width);
      Context context4 = getContext();
      context4.getClass();
      DisplayMetrics metrics2 = context4.getResources().getDisplayMetrics();
      metrics2.getClass();
      float widthFloat = TypedValue.applyDimension(1, ((Integer) width).intValue(), metrics2);
      int w = (int) (float) Math.ceil(widthFloat);
      setMinimumWidth(w);
    }

    // Requests a layout pass so that a changed minimum takes effect.
    requestLayout();
  }

  @MainThread
  public final BannerAdHandle getBannerAd() {
    return this.bannerAd;
  }

  public final void launchAdJob() {
    AdLoadScope activeAdScope = this.scope;
    if (activeAdScope != null) {
      AdsRuntime.INSTANCE.getClass();
      CoroutineBuilders.launch(
          (JobScope) ((dramerex.vf0) dramerex.zz0.a()).u.get(),
          null,
          null,
          new dramerex.cd(activeAdScope, null, 0),
          3);
    }
  }
}
