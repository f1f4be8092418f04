/*
 * Clears chosen system bar appearance flags: with appearance 0, only the bits in mask are reset
 * and other flags stay unchanged.
 */
package unnamed;

import android.view.WindowInsetsController;

public final class SystemBarsHelper {
   public static void clearSystemBarsAppearance(WindowInsetsController windowInsetsController, int mask) {
      windowInsetsController.setSystemBarsAppearance(0, mask);
   }
}
