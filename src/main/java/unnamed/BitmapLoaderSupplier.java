/*
 * Supplies a bitmap loader by returning what DataSourceBitmapLoader.b() produces on each call.
 */
package unnamed;

import androidx.media3.datasource.DataSourceBitmapLoader;

public final class BitmapLoaderSupplier implements BitmapLoaderFactory {
    @Override
    public final Object get() {
        return DataSourceBitmapLoader.b();
    }
}
