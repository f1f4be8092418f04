/*
 * A LinearLayout implementing BannerPagerCallback whose constructors both arrange children
 * horizontally and centred; it carries an indicator count, default 0, and an indicator background
 * drawable, default ng_indicator_selector.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.veldevik.games.dv.R
import unnamed.BannerPagerCallback

class IndicatorView : LinearLayout, BannerPagerCallback {
    constructor(context: Context?) : super(context) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    var maxIndicator = 0

    var indicatorBackgroundResId = R.drawable.ng_indicator_selector
}
