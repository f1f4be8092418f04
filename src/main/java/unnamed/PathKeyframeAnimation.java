/*
 * Keyframe animation whose createAnimation wraps the inherited keyframes, cast to a List, in a
 * PathKeyframeValue that maps shape outlines to paths.
 */
package unnamed;

import android.graphics.Path;

import java.util.List;

public final class PathKeyframeAnimation extends BaseKeyframeAnimation {
    public PathKeyframeAnimation(Object obj, int i) {
        super(obj, i);
    }

    @Override
    public final ValueAnimation<ShapeOutline, Path> createAnimation() {
        return new PathKeyframeValue((List) keyframes);
    }
}
