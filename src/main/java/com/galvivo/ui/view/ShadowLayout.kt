/*
 * Draws a rounded-rectangle drop shadow into a bitmap and sets it as this FrameLayout's
 * background. It pads the children inward so they sit inside the shadow band. Corner radius,
 * offsets, shadow radius and colour are read from XML attributes at construction, with
 * app-resource defaults, and the padding is fixed at that point. The bitmap is rebuilt at the
 * view's size from onSizeChanged, and from onLayout after invalidateShadow raises the force flag;
 * whichever of the two rebuilds first clears that flag.
 */
package com.galvivo.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import com.galvivo.ui.R
import com.galvivo.ui.Resource

/**
 * 그림자 영역을 추가로 타 디바이스와 일관된 그림자를 표현하기 위하여 간단한 FrameLayout 구현체
 */
class ShadowLayout : FrameLayout {

    private var mCornerRadius = 0f
    private var mDx = 0f
    private var mDy = 0f
    private var mShadowRadius = 0f
    private var mShadowColor = 0

    /**
     * When false, a resize keeps the existing background once one exists; changed through
     * setInvalidateShadowOnSizeChanged.
     */
    private var mInvalidateShadowOnSizeChanged = true
    /**
     * Raised by invalidateShadow and cleared by the first onLayout or onSizeChanged that rebuilds
     * the bitmap.
     */
    private var mForceInvalidateShadow = false

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    //region Initialize View
    /**
     * 속성 인스턴스화
     */
    private fun initView(context: Context, attrs: AttributeSet?) {
        initAttributes(context, attrs)
        // Padding equals the inset createShadowBitmap applies to its rectangle, so children line
        // up with the shadowed shape. Example: shadowRadius 8, dx -3 and dy 4 give 11 on the left
        // and right and 12 on the top and bottom.
        val xInset = (mShadowRadius + Math.abs(mDx)).toInt()
        val yInset = (mShadowRadius + Math.abs(mDy)).toInt()
        setPadding(xInset, yInset, xInset, yInset)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        val attr = context.obtainStyledAttributes(attrs, R.styleable.ShadowLayout)
        if (attr != null) {
            val declareNameStyleable = "ShadowLayout"
            // Indices are looked up by attribute name at runtime; a missing name falls back to the
            // fixed index, 0 to 4, given on each line below.
            val styleableIntArray = Resource.getResourceDeclareStyleableIntIndexArray(context, declareNameStyleable)
            try {
                // Unset attributes take defaults from app resources found by name in the context's
                // package.
                mCornerRadius = attr.getDimension(styleableIntArray["ShadowLayout_sl_cornerRadius"] ?: 0, resources.getDimension(context.resources.getIdentifier("com_galvivo_sdk_default_corner_radius", "dimen", context.packageName)))
                mDx = attr.getDimension(styleableIntArray["ShadowLayout_sl_dx"] ?: 1, 0f)
                mDy = attr.getDimension(styleableIntArray["ShadowLayout_sl_dy"] ?: 2, 0f)
                mShadowColor = attr.getColor(styleableIntArray["ShadowLayout_sl_shadowColor"] ?: 3, resources.getColor(context.resources.getIdentifier("com_galvivo_sdk_default_shadow_color", "color", context.packageName)))
                mShadowRadius = attr.getDimension(styleableIntArray["ShadowLayout_sl_shadowRadius"] ?: 4, resources.getDimension(context.resources.getIdentifier("com_galvivo_sdk_default_shadow_radius", "dimen", context.packageName)))
            } finally {
                // Recycled in finally so the TypedArray is released even if a lookup throws.
                attr.recycle()
            }
        }
    }
    //endregion

    //region Drawing shadow bitmap
    private fun createShadowBitmap(shadowWidth: Int, shadowHeight: Int, cornerRadius: Float, shadowRadius: Float,
                                   dx: Float, dy: Float, shadowColor: Int, fillColor: Int): Bitmap? {
        // ALPHA_8 stores only per-pixel alpha. Bitmap.createBitmap rejects zero or negative sizes,
        // which onSizeChanged screens out.
        val output = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ALPHA_8)
        val canvas = Canvas(output)
        val shadowRect = RectF(
                shadowRadius,
                shadowRadius,
                shadowWidth.toFloat() - shadowRadius,
                shadowHeight.toFloat() - shadowRadius
        )

        // Both signs inset the rectangle by the absolute offset on each side. Example: 200x100
        // with shadowRadius 8, dx 0 and dy 4 gives the rect (8, 12, 192, 88), leaving room inside
        // the bitmap for the blur and offset.
        if (dy > 0) {
            shadowRect.top += dy
            shadowRect.bottom -= dy
        } else if (dy < 0) {
            shadowRect.top += Math.abs(dy)
            shadowRect.bottom -= Math.abs(dy)
        }

        if (dx > 0) {
            shadowRect.left += dx
            shadowRect.right -= dx
        } else if (dx < 0) {
            shadowRect.left += Math.abs(dx)
            shadowRect.right -= Math.abs(dx)
        }

        val shadowPaint = Paint()
        shadowPaint.isAntiAlias = true
        shadowPaint.color = fillColor
        shadowPaint.style = Paint.Style.FILL

        // In edit mode (layout preview) no shadow layer is set, so only the fill is drawn.
        if (!isInEditMode) {
            shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor)
        }

        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint)
        return output
    }
    //endregion

    /**
     * Sets the background as a bitmap of a computed shadow.
     */
    private fun setBackgroundCompat(w: Int, h: Int) {
        val bitmap = createShadowBitmap(w, h, mCornerRadius, mShadowRadius, mDx, mDy, mShadowColor, Color.TRANSPARENT)
        val drawable = BitmapDrawable(resources, bitmap)
        background = drawable
    }

    /**
     * Returning 0 here and in getSuggestedMinimumWidth keeps the background bitmap's size from
     * acting as this view's minimum size.
     */
    public override fun getSuggestedMinimumHeight(): Int {
        return 0
    }

    public override fun getSuggestedMinimumWidth(): Int {
        return 0
    }

    /**
     * Should be called if properties are modified during layout
     */
    fun invalidateShadow() {
        mForceInvalidateShadow = true
        // The rebuild happens in onLayout, at the bounds the requested layout produces.
        requestLayout()
        invalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (mForceInvalidateShadow) {
            mForceInvalidateShadow = false
            setBackgroundCompat((right - left), (bottom - top))
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Zero or negative sizes are skipped because createBitmap cannot take them.
        if (w <= 0 || h <= 0) return
        // Rebuilds when there is no background yet, when rebuilding on resize is on (the default),
        // or when forced.
        if (background == null || mInvalidateShadowOnSizeChanged || mForceInvalidateShadow) {
            mForceInvalidateShadow = false
            setBackgroundCompat(w, h)
        }
    }

    fun setInvalidateShadowOnSizeChanged(invalidateShadowOnSizeChanged: Boolean) {
        mInvalidateShadowOnSizeChanged = invalidateShadowOnSizeChanged
    }
}
