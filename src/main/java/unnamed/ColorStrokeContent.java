/*
 * Lottie stroke content that paints a shape's outline in an animated color. The constructor maps
 * the shape's cap and join enums to Android Paint values, then registers the color keyframe
 * animation with the layer and listens to it. On each draw, drawStroke sets the paint color from
 * the current keyframe, and also the color filter when a filter callback was added, before the
 * base class draws.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import androidx.annotation.Nullable;

public final class ColorStrokeContent extends BaseStrokeContent {
    public final IntegerKeyframeAnimation colorAnimation;
    public final String contentName;
    public final boolean hidden;
    public final BaseLayer layer;

    @Nullable
    public ValueCallbackAnimation colorFilterAnimation = null;

    public ColorStrokeContent(LottieDrawable lottieDrawable, BaseLayer baseLayer, ShapeStroke shapeStroke) {
        // Cap ordinals 0 and 1 map to BUTT and ROUND, and any other cap maps to SQUARE; join
        // ordinals 0, 1 and 2 map to MITER, ROUND and BEVEL, and any other join passes null.
        super(lottieDrawable, baseLayer, shapeStroke.capType.ordinal() == 0 ? Paint.Cap.BUTT : shapeStroke.capType.ordinal() == 1 ? Paint.Cap.ROUND : Paint.Cap.SQUARE, shapeStroke.joinType.ordinal() == 0 ? Paint.Join.MITER : shapeStroke.joinType.ordinal() == 1 ? Paint.Join.ROUND : shapeStroke.joinType.ordinal() == 2 ? Paint.Join.BEVEL : null, shapeStroke.miterLimit, shapeStroke.opacity, shapeStroke.width, shapeStroke.dashPattern, shapeStroke.dashOffset);
        this.layer = baseLayer;
        this.contentName = shapeStroke.name;
        this.hidden = shapeStroke.hidden;
        BaseKeyframeAnimation<Integer, Integer> animation = shapeStroke.color.createAnimation();
        this.colorAnimation = (IntegerKeyframeAnimation) animation;
        // Listening to the animation and adding it to the layer lets the layer advance the color
        // and notify this content when it changes.
        animation.addUpdateListener(this);
        baseLayer.addAnimation(animation);
    }

    @Override
    public final void addValueCallback(@Nullable LottieValueCallback lottieValueCallback, Object property) {
        super.addValueCallback(lottieValueCallback, property);
        PointF pointF = LottieProperty.point;
        Integer strokeColor = 2;
        // The identity test against an autoboxed 2 works because small Integer values are cached,
        // so any boxed 2 is the same object.
        if (property == strokeColor) {
            this.colorAnimation.setValueCallback(lottieValueCallback);
        } else if (property == LottieProperty.colorFilter) {
            // A color-filter callback is wrapped in a new animation stored in
            // colorFilterAnimation, which replaces any earlier one.
            ValueCallbackAnimation<ColorFilter> valueCallbackAnimation = new ValueCallbackAnimation<>(lottieValueCallback, null);
            this.colorFilterAnimation = valueCallbackAnimation;
            valueCallbackAnimation.addUpdateListener(this);
            this.layer.addAnimation(this.colorAnimation);
        }
    }

    @Override
    public final void drawStroke(Canvas canvas, Matrix matrix, int i) {
        // A hidden stroke skips all drawing, including the base class stroke.
        if (this.hidden) {
            return;
        }
        IntegerKeyframeAnimation integerKeyframeAnimation = this.colorAnimation;
        // The color is interpolated between the current keyframe's values at that keyframe's eased
        // progress.
        this.paint.setColor(integerKeyframeAnimation.interpolateValue(integerKeyframeAnimation.getCurrentKeyframe(), integerKeyframeAnimation.getInterpolatedCurrentKeyframeProgress()));
        ValueCallbackAnimation valueCallbackAnimation = this.colorFilterAnimation;
        if (valueCallbackAnimation != null) {
            this.paint.setColorFilter((ColorFilter) valueCallbackAnimation.getValue());
        }
        super.drawStroke(canvas, matrix, i);
    }

    @Override
    public final String getName() {
        return this.contentName;
    }
}
