package com.galvivo.ui.effect

import android.animation.ValueAnimator
import android.graphics.PorterDuff
import android.view.View
import androidx.core.graphics.ColorUtils

/**
 * Tints a view from one colour to another over delayMillis (startChangeAnimation) and back
 * (startReverseAnimation), with the given blending mode.
 */
class ColorAnimation(
    private val view: View,
    private val fromColor: Int,
    private val toColor: Int,
    private val delayMillis: Long,
    private val mode: PorterDuff.Mode = PorterDuff.Mode.SRC_ATOP
) {
    private var animator: ValueAnimator? = null
    private var fraction = 0f

    fun startChangeAnimation() = animate(1f)

    fun startReverseAnimation() = animate(0f)

    private fun animate(target: Float) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(fraction, target).setDuration(delayMillis).apply {
            addUpdateListener {
                fraction = it.animatedValue as Float
                val color = ColorUtils.blendARGB(fromColor, toColor, fraction)
                view.background?.setColorFilter(color, mode) ?: view.setBackgroundColor(color)
                view.invalidate()
            }
            start()
        }
    }
}
