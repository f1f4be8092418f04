/*
 * Adjusts its text size in pixel steps until the last line's baseline fits the view height; while
 * fitting is on, onDraw runs a pass and draws again after each change.
 */
package com.galvivo.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * 텍스트 크기를 뷰 영역에 맞추어 조절하는 텍스트뷰
 */
class TextFitTextView : AppCompatTextView {

    internal var shrinkedSize = 0f
    internal var expanded = false
    internal var fit = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * 텍스트 크기를 조절하여 FIT 유지하려는 오묘한 기법 : 별도로 리소스 크기 대응은 하지 않아요
     *
     * @return 재 크기할지 여부
     */
    fun fit(): Boolean {
        val textViewHeight = height
        // Holds the baseline y of the last line, not an index.
        val lineIndex = getLineBounds(lineCount - 1, Rect())
        val textSize = textSize
        // Grow phase: the text grows 10 px per pass until the baseline reaches the height. After
        // that, expanded blocks growth until onSizeChanged resets it.
        if (!expanded && lineIndex < textViewHeight) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + 10)
            return true
        }

        expanded = true

        //가능한 텍스트를 킵 해야 한다 : 텍스트 크기를 더이상 키우지 않아요
        if (lineIndex > textViewHeight && textSize >= 8f) {
            // Shrinks 10 px per pass while the baseline is below the bottom edge and the size is
            // at least 8 px.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 10)
            return true
        }

        // Final step sets 85% of the size, so 30 px becomes 25.5 px. A pass whose size equals
        // shrinkedSize returns false, which ends the redraw loop.
        if (shrinkedSize != textSize) {
            shrinkedSize = textSize * .85f
            setTextSize(TypedValue.COMPLEX_UNIT_PX, shrinkedSize)
        }

        return false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (fit && fit()) {
            draw(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        expanded = false
        shrinkedSize = 0f
    }

    fun setFitTextToBox(fit: Boolean) {
        this.fit = fit
    }

    companion object {
        internal val TAG = "TextFitTextView"
    }
}
