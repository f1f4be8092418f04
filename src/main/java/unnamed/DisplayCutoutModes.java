/*
 * Writes 1 or 0 into the layoutInDisplayCutoutMode field of the given window layout params,
 * changing that object in place.
 */
package unnamed;

import android.view.WindowManager;

public final class DisplayCutoutModes {

    public static void enableCutout(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = 1;
    }

    public static void disableCutout(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = 0;
    }
}
