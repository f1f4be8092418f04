/*
 * A FrameLayout that inflates layout_common_network_error into itself from either constructor, so
 * the error content is present whether built in code or from XML.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.veldevik.games.dv.R

class CommonApiErrorLayout : FrameLayout {

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_common_network_error, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_common_network_error, this)
    }
}
