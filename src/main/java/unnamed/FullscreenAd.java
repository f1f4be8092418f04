package unnamed;

import com.veldevik.ads.admob.AdMobAdUnitAbstract;
import com.veldevik.app.HbrwActivity;

/** A fullscreen ad that can be shown. */
public interface FullscreenAd extends AdUnit {

  /**
   * Shows the full screen ad.
   *
   * @param activity The activity within which will show the ad.
   */
  void show(HbrwActivity activity);

  /**
   * Sets an event callback for listening to ad events.
   *
   * @param adEventCallback An {@link AdMobAdUnitAbstract.ShowCallback} for the ad showing result.
   */
  void setAdEventCallback(final AdMobAdUnitAbstract.ShowCallback adEventCallback);
}
