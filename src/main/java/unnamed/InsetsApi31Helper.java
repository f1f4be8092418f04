/*
 * Static wrappers over two Android framework calls: one copies a ContentInfo into a new Builder,
 * and one reads a rounded corner from window insets.
 */
package unnamed;

import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public final class InsetsApi31Helper {
  public static ContentInfo.Builder newBuilder(ContentInfo contentInfo) {
    ContentInfo.Builder builder = new ContentInfo.Builder(contentInfo);
    return builder;
  }

  public static RoundedCorner getRoundedCorner(WindowInsets windowInsets) {
    // The position is fixed at 1, and the framework may return null when it reports no rounded
    // corner.
    RoundedCorner roundedCorner = windowInsets.getRoundedCorner(1);
    return roundedCorner;
  }
}
