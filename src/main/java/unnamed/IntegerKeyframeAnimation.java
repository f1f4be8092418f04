/*
 * Keyframe animation that yields integers. If a value interpolator is set, the result comes from
 * it; otherwise progress is clamped to the range 0 to 1 and passed with the keyframe's start and
 * end values to Monitor.lerp.
 */
package unnamed;

import java.util.List;

public final class IntegerKeyframeAnimation extends KeyframeAnimation {
    @Override
    public final Object getValue(Keyframe w, float f) {
        return interpolateValue(w, f);
    }

    public final int interpolateValue(Keyframe<Integer> keyframe, float f) {
        Object obj = keyframe.startValue;
        // Both end values must be present; otherwise throwIllegalState is called, and 0 is
        // returned if that call returns.
        if (obj == null || keyframe.endValue == null) {
            ThrowUtils.throwIllegalState("Missing values for keyframe.");
            return 0;
        }
        Integer num = (Integer) obj;
        int intValue2 = num.intValue();
        int intValue3 = ((Integer) keyframe.endValue).intValue();
        final ValueInterpolator<Integer> interpolant = this.interpolator;
        if (interpolant != null) {
            keyframe.interpolation.getClass();
            validate();
            return (Integer) interpolant.interpolate(num, keyframe.endValue);
        }
        // For example, with start 10, end 20 and progress 1.4, the progress is clamped to 1.0
        // before lerp gets it.
        float f2 = PointConstants.clamp(f, 0.0f, 1.0f);
        return Monitor.lerp(f2, intValue2, intValue3);
    }

    public IntegerKeyframeAnimation(final List list) {
        super(list);
    }

}
