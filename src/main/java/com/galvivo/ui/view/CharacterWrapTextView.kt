/*
 * Text view that turns every ordinary space into a no-break space, so lines cannot wrap at spaces.
 */
package com.galvivo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

/**
 * 모든 공백(' ')을 \u00A0 로 변환
 */
class CharacterWrapTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        // The toString call drops any spans from styled text.
        super.setText(text.toString().replace(" ", "\u00A0"), type)
    }
}
