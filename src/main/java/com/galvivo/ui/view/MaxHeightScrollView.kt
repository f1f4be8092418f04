package com.galvivo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import androidx.annotation.Px
import com.galvivo.ui.Resource

/**
 * 일정 크기 이상으로 커질 수 없는 Scroll View 구현
 */
class MaxHeightScrollView : ScrollView {
    private val defaultHeight: Int = 200
    private var maxHeight: Int = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        if (!isInEditMode) {
            init(context, attrs)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (!isInEditMode) {
            init(context, attrs)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        if (!isInEditMode) {
            init(context, attrs)
        }
    }

    private fun init(context: Context, attrs: AttributeSet) {
        maxHeight = Resource.getDimensionPixelSize(context, "com_galvivo_sdk_default_popup_scroll_max_height")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // When maxHeight is positive, replaces the parent's height spec with AT_MOST maxHeight, so the
        // parent's own limit is ignored. maxHeight stays 0 for the one-argument constructor and in the
        // layout editor until setMaxHeight is called; the parent's spec is used meanwhile.
        super.onMeasure(
            widthMeasureSpec,
            if (maxHeight > 0) MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) else heightMeasureSpec
        )
    }

    /**
     * scrollView의 최대 높이를 지정한다
     *
     * @param value
     * pixel dimension
     */
    fun setMaxHeight(@Px value: Int) {
        // Takes effect at the next measure pass; no layout is requested here.
        maxHeight = value
    }
}
