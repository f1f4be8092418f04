/*
 * Exposes video lifecycle callbacks; play, pause, end and mute default to no-ops, so implementers
 * override only what they need.
 */
package unnamed;

public interface VideoLifecycleHolder {
  void getVideoLifecycleCallbacks();

  interface VideoLifecycleCallbacks extends BaseCallbacks {

    default void onVideoPlay() {}

    default void onVideoPause() {}

    default void onVideoEnd() {}

    default void onVideoMute(boolean isMuted) {}
  }
}
