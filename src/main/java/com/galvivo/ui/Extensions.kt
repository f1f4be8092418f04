/*
 * Pads a view's margins by the display cutout insets. The margins are captured once, before the
 * listener is set, so each insets pass adds the cutout to the original values rather than to
 * margins it already padded.
 */
package com.galvivo.ui

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

fun View.applyDisplayCutoutMargin() {
    val defaultLayoutParams = (layoutParams as? ViewGroup.MarginLayoutParams) ?: return
    val originalLeftMargin = defaultLayoutParams.leftMargin
    val originalTopMargin = defaultLayoutParams.topMargin
    val originalRightMargin = defaultLayoutParams.rightMargin
    val originalBottomMargin = defaultLayoutParams.bottomMargin

    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsetsCompat ->
        val displayCutoutInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.displayCutout())
        (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // E.g. an original left margin of 16 and a cutout left inset of 80 gives 96 on every
            // pass, never 176.
            leftMargin = originalLeftMargin + displayCutoutInsets.left
            topMargin = originalTopMargin + displayCutoutInsets.top
            rightMargin = originalRightMargin + displayCutoutInsets.right
            bottomMargin = originalBottomMargin + displayCutoutInsets.bottom

            // Reassigning layoutParams requests a new layout so the changed margins take effect.
            view.layoutParams = this
        }

        // Returning CONSUMED stops these insets from being passed on to child views.
        WindowInsetsCompat.CONSUMED
    }
}
