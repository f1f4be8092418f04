/*
 * Path content for one animated shape that caches a Path and rebuilds it only when needed.
 * Keyframe updates and changes to collected simultaneous trims call onValuesChanged, which clears
 * pathValid and invalidates the drawable. The next getPath copies the current animated path, sets
 * even-odd fill, applies the collected trims and marks the cache valid. Trims only take effect
 * after setContents has run.
 */
package unnamed;

import android.graphics.Path;

import java.util.List;

public final class ShapePathContent implements PathContent, BaseKeyframeAnimation.AnimationListener {
    public final Path path = new Path();
    public final LottieDrawable drawable;
    public final ShapeKeyframeAnimation pathProvider;
    public final boolean inverted;
    public final CompoundTrimPathContent trimPaths = new CompoundTrimPathContent();

    public boolean pathValid;

    public ShapePathContent(LottieDrawable drawable, BaseLayer layer,
                            ShapePath shape) {
        // The inverted flag is taken from the shape's hidden field, so a hidden shape yields an
        // empty path.
        this.inverted = shape.hidden;
        this.drawable = drawable;
        pathProvider = (ShapeKeyframeAnimation) shape.shapePath.createAnimation();
        layer.addAnimation(pathProvider);
        // Registering as a listener lets each keyframe update invalidate the cached path.
        pathProvider.addUpdateListener(this);
    }

    @Override
    public final void onValuesChanged() {
        pathValid = false;
        drawable.invalidateSelf();
    }

    @Override
    public final void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        for (int i = 0; i < contentsBefore.size(); i++) {
            Content content = contentsBefore.get(i);
            if (content instanceof TrimPathContent) {
                TrimPathContent trimPath = (TrimPathContent) contentsBefore.get(i);
                // Only SIMULTANEOUSLY trims are collected and listened to; trims of other types
                // are skipped here.
                if (trimPath.type == ShapeTrimPath.Type.SIMULTANEOUSLY) {
                    trimPaths.contents.add(trimPath);
                    trimPath.addListener(this);
                }
            }
        }
    }

    @Override
    public final Path getPath() {
        if (pathValid) {
            return path;
        }

        path.reset();

        // When inverted, the path is returned empty after the reset and is still marked valid, so
        // it stays empty until the next onValuesChanged.
        if (inverted) {
            pathValid = true;
            return path;
        }

        Path path = pathProvider.getValue();
        this.path.set(path);
        this.path.setFillType(Path.FillType.EVEN_ODD);
        trimPaths.applyPathTrims(this.path);
        pathValid = true;
        return this.path;
    }
}
