package com.galvivo.promotion.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import com.galvivo.promotion.PromotionCustomViewRoundedCorner

/**
 * A rounded frame whose corner follows the screen: cornerSize out of scaledWidth units of the
 * screen's width (gravity 1, portrait) or height (gravity 0, landscape).
 */
class RoundedCornerView : PromotionCustomViewRoundedCorner {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setScaledCornerSize(gravity: Int, scaledWidth: Float, cornerSize: Float) {
        val metrics = resources.displayMetrics
        val base = if (gravity == 1) metrics.widthPixels else metrics.heightPixels
        cornerRadius = base * cornerSize / scaledWidth
        background = GradientDrawable().apply { cornerRadius = this@RoundedCornerView.cornerRadius }
    }
}
