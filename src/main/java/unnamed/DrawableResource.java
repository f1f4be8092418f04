/*
 * Holds a Drawable as a cached resource and reports its size from the drawable's intrinsic
 * dimensions.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public final class DrawableResource extends ResourceWrapper<Drawable> {
    public DrawableResource(Drawable drawable) {
        super(drawable);
    }

    @Override
    @NonNull
    public final Class<Drawable> getResourceClass() {
        return (Class<Drawable>) this.resource.getClass();
    }

    @Override
    public final int getSize() {
        Drawable drawable = this.resource;
        // Estimates four bytes per pixel, so a 100 by 50 drawable gives 20000. An unknown
        // dimension is -1 and can make the product zero or negative, and the floor of 1 keeps the
        // size positive.
        return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
    }

    @Override
    public final void recycle() {
    }
}
