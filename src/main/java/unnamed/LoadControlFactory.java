/*
 * Supplies a new DefaultLoadControl on every get() call, never a shared instance.
 */
package unnamed;

import androidx.media3.exoplayer.DefaultLoadControl;

public final class LoadControlFactory implements BitmapLoaderFactory {
   @Override
   public final Object get() {
      return new DefaultLoadControl();
   }
}
