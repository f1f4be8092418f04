/*
 * Holds screen width, height, density and safe-area insets as a Rect.
 */
package com.veldevik.model

import android.graphics.Rect

data class ScreenInfo(
    val width: Int,
    val height: Int,
    val density: Float,
    val safeAreaInsets: Rect,
)
