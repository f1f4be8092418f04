/*
 * Draws a FrameLayout's children clipped to a rounded rectangle inside its padding, with the
 * corner radius taken from cornerRadius in pixels.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.veldevik.games.dv.R

class RoundRectFrameLayout : FrameLayout {
    constructor(context: Context?) : super(context!!)
    /**
     * From XML the radius comes from RoundRect_corner_radius with a default of 8 pixels; the
     * code-only constructor leaves it 0, giving square corners.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        attrs?.let {
            val typeArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRect, 0, 0)
            cornerRadius = typeArray.getDimensionPixelSize(R.styleable.RoundRect_corner_radius, 8)

            typeArray.recycle()
        }
    }

    var cornerRadius = 0

    fun setCutout(isCutOut: Boolean) {
    }

    /**
     * Only the children pass through this clip; the layout's own background is drawn before
     * dispatchDraw and keeps square corners.
     */
    public override fun dispatchDraw(canvas: Canvas) {
        // save and restore keep the clip confined to the children's draw pass.
        canvas.save()

        val radius = cornerRadius.toFloat()

        // The path is rebuilt on every draw from the current size and padding, so size or padding
        // changes apply on the next draw.
        val path = Path().apply {
            addRoundRect(RectF(
                    paddingLeft.toFloat(),
                    paddingTop.toFloat(),
                    (width - paddingRight).toFloat(),
                    (height - paddingBottom).toFloat()
            ), radius, radius, Path.Direction.CW)
        }

        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restore()
    }
}
