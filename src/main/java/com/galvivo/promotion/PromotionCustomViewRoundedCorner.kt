/*
 * Provides a FrameLayout whose content is clipped to a rounded rectangle. Every constructor
 * funnels into init. init resolves the corner radius from a 15dp default or the round attribute.
 * It then installs a GradientDrawable with that radius as the background and turns on
 * clipToOutline. cornerRadius is protected, so subclasses can read the resolved pixel value.
 */
package com.galvivo.promotion

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout

open class PromotionCustomViewRoundedCorner : FrameLayout {
    /**
     * Given in dp and converted to pixels in init; at density 2.0 it becomes 30 px.
     */
    private val CORNER_RADIUS = 15.0f
    protected var cornerRadius = 0f

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val density = context.resources.displayMetrics
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS, density)

        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.PromotionViewRoundedCorner, 0, 0)
        try {
            // getDimension returns the default radius when the attribute is not set, and the
            // finally block recycles the TypedArray even if the read throws.
            cornerRadius = array.getDimension(R.styleable.PromotionViewRoundedCorner_round, cornerRadius)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            array.recycle()
        }

        // Software layers are used on API 22 and below, hardware layers above that.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) setLayerType(LAYER_TYPE_SOFTWARE, null) else setLayerType(LAYER_TYPE_HARDWARE, null)

        val shape = GradientDrawable()
        shape.cornerRadius = cornerRadius
        // The background's outline follows its corner radius, so enabling clipToOutline makes
        // children clip to the same rounded shape.
        background = shape
        clipToOutline = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
