/*
 * Shows text with hand-placed line breaks when forceLineBreak is set. After each draw, it splits
 * the source text on spaces and packs the words into lines that fit the measured width. The result
 * goes back into text, and brokenText lets the next pass tell this output apart from text set from
 * outside. The syncLineHeight attribute sets line spacing so that each line is that many pixels
 * tall.
 */
package com.galvivo.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.annotation.IntRange
import androidx.annotation.Px
import androidx.appcompat.widget.AppCompatTextView
import com.galvivo.core.Logger
import com.galvivo.ui.R

class HiveTextView : AppCompatTextView {
    /**
     * The width that brokenText was built for. Zero forces a rebuild.
     */
    private var lastMeasuredWidth = 0
    /**
     * The text as set from outside, without inserted breaks.
     */
    private var sourceText: CharSequence = ""
    private var brokenText: String? = null
    private var forceLineBreak: Boolean = false
    private var syncLineHeight: Int = 0

    constructor(context: Context) : super(context) {
        onCreateView(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        onCreateView(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        onCreateView(attrs, defStyleAttr)
    }

    private fun forceLineBreak() {
        val width = measuredWidth
        // Runs from onDraw. The width and text checks keep setting text from rebuilding it on every
        // redraw, and a width of zero never triggers it because the field starts at zero.
        if (text.toString() != brokenText) {
            // Any text that differs from the last output is taken as the new source.
            sourceText = text
            lastMeasuredWidth = 0
        }
        if (lastMeasuredWidth != width) {
            lastMeasuredWidth = width
            val resultSb = StringBuilder()
            val lineSB = StringBuilder()
            var addWidth = 0
            // Splitting on single spaces means that consecutive spaces give empty words.
            sourceText.split(" ").forEach { word ->
                // 한줄에 텍스트가 추가되지 않았을 경우 고려
                if (lineSB.isEmpty() && addWidth == 0) {
                    // This branch handles the first word of the output and the word after an
                    // overlong one.
                    lineSB.append(word)

                    // Width를 벗어날 만큼 길 경우
                    val lineWidth = paint.measureText(lineSB.toString()).toInt()
                    if (lineWidth > width) {
                        // 동일 라인에 추가
                        resultSb.append(lineSB.toString())
                        lineSB.clear()

                        // Example: width 300 and a 700-pixel word give 700 % 300 = 100. Later
                        // words must fit in the remaining 200 pixels.
                        addWidth = lineWidth % width
                    }
                } else {
                    // 여백이 있을 경우 이어서 있기
                    if ((width - addWidth - paint.measureText(lineSB.toString())) > paint.measureText(" $word").toInt()) {
                        // A word joins the line only if the space left is strictly greater than
                        // the width of the space plus the word.
                        lineSB.append(" ")
                        lineSB.append(word)
                    } else {
                        // Otherwise the line is closed with a newline and the word starts the next
                        // one.
                        lineSB.append("\n")
                        resultSb.append(lineSB.toString())
                        lineSB.clear()

                        // Width를 벗어날 만큼 길 경우 고려
                        val wordWidth = paint.measureText(word).toInt()
                        if (wordWidth <= width) {
                            lineSB.append(word)
                            addWidth = 0
                        } else {
                            // A word wider than the view is written straight to the output, and
                            // its leftover width is kept.
                            resultSb.append(word)
                            addWidth = wordWidth % width
                        }
                    }
                }
            }

            // 마지막 줄 추가하지 못한 경우 예외처리
            if (lineSB.isNotEmpty()) {
                resultSb.append(lineSB.toString())
                lineSB.clear()
            }

            brokenText = resultSb.toString()
            // Assigning text triggers another layout and draw, where the checks above find nothing
            // to redo.
            text = brokenText
        }
    }

    private fun onCreateView(attrs: AttributeSet?, defStyle: Int) {
        try {
            val typedArray: TypedArray =
                context.obtainStyledAttributes(attrs, R.styleable.HiveTextView, defStyle, 0)

            forceLineBreak = typedArray.getBoolean(R.styleable.HiveTextView_forceLineBreak, false)
            // The pixel dimension is truncated to an int.
            syncLineHeight = typedArray.getDimension(R.styleable.HiveTextView_syncLineHeight, 0f).toInt()
            typedArray.recycle()
        } catch (e: Exception) {
            Logger.e("[HiveTextView] onCreateView() \ne: $e")
        }
        // Zero means the attribute is absent, so the line spacing is left alone.
        if (syncLineHeight != 0) {
            setSyncLineHeight(syncLineHeight)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Breaking happens after drawing, so the first frame shows the text before any breaks are
        // inserted.
        super.onDraw(canvas)
        if (forceLineBreak) {
            forceLineBreak()
        }
    }

    fun getForceLineBreak(): Boolean {
        return forceLineBreak
    }

    fun setForceLineBreak(forceLineBreak: Boolean) {
        // This does not trigger a redraw; it takes effect at the next onDraw.
        this.forceLineBreak = forceLineBreak
    }

    /**
     * Line Height 절대값 강제처리( Text Size + spacing )
     * @param lineHeight : 강제로 지정할 Line Height 값
     */
    fun setSyncLineHeight(@IntRange(from = 0L) @Px lineHeight: Int) {
        if (lineHeight >= 0) {
            // The font spacing comes from the current paint, so it depends on the text size.
            // Example: spacing 40 and lineHeight 48 add 8 pixels. A lineHeight of 32 adds -8.
            val textHeight = paint.getFontMetricsInt(null)
            if (lineHeight != textHeight) {
                setLineSpacing((lineHeight - textHeight).toFloat(), 1.0f)
            }
        }
    }
}
