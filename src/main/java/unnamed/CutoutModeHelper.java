package unnamed;

import android.view.WindowManager;

/**
 * Helper compatible with displays with cutout insets.
 */
public final class CutoutModeHelper {
  /**
   * Lets the window lay out into the display cutout area on every edge.
   *
   * @param layoutParams LayoutParams.
   */
  public static void applyCutoutMode(WindowManager.LayoutParams layoutParams) {
    // The ALWAYS constant needs API 30, and the field itself exists only from API 28.
    layoutParams.layoutInDisplayCutoutMode =
        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
  }
}
