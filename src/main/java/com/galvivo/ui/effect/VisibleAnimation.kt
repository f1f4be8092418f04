/*
 * Fades a view between two alpha values using a pair of reusable AlphaAnimations with the same
 * duration, one forward and one back. One flag makes the two start methods alternate, so repeated
 * calls in the same direction do nothing until the opposite one has run. setVisibleEffect drives
 * them from press, release and cancel.
 */
package com.galvivo.ui.effect

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

class VisibleAnimation(
    private val view: View,
    private val fromAlpha: Float,
    private val toAlpha: Float,
    private val delayMillis: Long,
) {
    /**
     * True between a visible start and the next invisible start; it is the only guard against
     * replaying an animation.
     */
    private var isChanged = false

    private val visibleAnimation = AlphaAnimation(fromAlpha, toAlpha).apply {
        duration = delayMillis
    }
    private val invisibleAnimation = AlphaAnimation(toAlpha, fromAlpha).apply {
        duration = delayMillis
    }

    fun startVisibleAnimation(start: (() -> Unit)? = null, end: (() -> Unit)? = null) {
        if (!isChanged) {
            isChanged = true

            // The listener is replaced on every call, so only the start and end callbacks of the
            // latest call fire.
            visibleAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // The alpha property is set to toAlpha, so the view keeps that value after the
                    // animation ends.
                    view.alpha = toAlpha
                    start?.let { invoke ->
                        invoke()
                    }
                }

                override fun onAnimationEnd(animation: Animation) {
                    end?.let { invoke ->
                        invoke()
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })

            // Clearing first stops a half-finished opposite animation before this one begins.
            view.clearAnimation()
            view.startAnimation(visibleAnimation)
        }
    }

    fun startInvisibleAnimation(start: (() -> Unit)? = null, end: (() -> Unit)? = null) {
        if (isChanged) {
            isChanged = false

            invisibleAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    view.alpha = toAlpha
                    start?.let { invoke ->
                        invoke()
                    }
                }

                override fun onAnimationEnd(animation: Animation) {
                    // With the setVisibleEffect defaults of 0 and 1, the view ends up at alpha 0
                    // after release.
                    view.alpha = fromAlpha
                    end?.let { invoke ->
                        invoke()
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })

            view.clearAnimation()
            view.startAnimation(invisibleAnimation)
        }
    }


}
