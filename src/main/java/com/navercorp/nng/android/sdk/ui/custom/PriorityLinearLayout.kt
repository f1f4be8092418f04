/*
 * Re-measures a LinearLayout after the standard pass: visible children are measured again, their
 * widths summed, and one weighted child is fitted into the width the other children leave. Fixed
 * children keep their measured widths; the weighted child is shrunk to at most its own size.
 * setGravity mirrors the gravity into a private field so onMeasure can choose the scan order, and
 * setMeasuredDimension replaces the size the base pass set.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import kotlin.math.max
import kotlin.math.min

class PriorityLinearLayout : LinearLayout {

    /**
     * Local copy of the gravity; assigning mGravity changes only this copy, not the gravity
     * LinearLayout uses to place children.
     */
    private var gravity: Int = 0

    var mGravity: Int
        get(): Int = this.gravity
        set(gravity) {
            this.gravity = gravity
        }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // A bit test, so it holds for any gravity whose bits include Gravity.RIGHT. The scan order
        // only decides which weighted child is kept: the last one visited wins, the lowest-indexed
        // in reverse order and the highest-indexed otherwise.
        val isRTL = gravity and Gravity.RIGHT == Gravity.RIGHT
        val iCount = childCount

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val availableSpace = widthSize - paddingLeft - paddingRight

        var maxHeight = 0
        var totalWidth = 0
        var flexSpace = 0
        var flexHeight = 0
        var flexView: View? = null
        var fixedSpace = 0

        if (isRTL) {
            for (i in iCount - 1 downTo 0) {
                val child = getChildAt(i)

                if (child.visibility != View.VISIBLE) continue

                // measureChild accounts for this layout's padding but not the child's margins;
                // margins are added separately below.
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
                val width = child.measuredWidth
                val height = child.measuredHeight

                maxHeight = max(maxHeight, height)
                totalWidth += width

                val lp = child.layoutParams as LinearLayout.LayoutParams
                val sizeWithMargins = width + lp.leftMargin + lp.rightMargin
                if (lp.weight > 0) {
                    flexSpace = sizeWithMargins
                    flexHeight = height
                    flexView = child
                } else {
                    fixedSpace += sizeWithMargins
                }
            }
        } else {
            for (i in 0 until iCount) {
                val child = getChildAt(i)

                if (child.visibility != View.VISIBLE) continue

                measureChild(child, widthMeasureSpec, heightMeasureSpec)
                val width = child.measuredWidth
                val height = child.measuredHeight

                maxHeight = max(maxHeight, height)
                totalWidth += width

                val lp = child.layoutParams as LinearLayout.LayoutParams
                val sizeWithMargins = width + lp.leftMargin + lp.rightMargin
                if (lp.weight > 0) {
                    flexSpace = sizeWithMargins
                    flexHeight = height
                    flexView = child
                } else {
                    fixedSpace += sizeWithMargins
                }
            }
        }

        // Example: availableSpace 300, fixed children taking 200 with margins and a weighted child
        // measuring 150 give need = min(100, 150) = 100, with its measured height kept exactly.
        // With no visible weighted child nothing is re-measured.
        flexView?.let {
            val s = fixedSpace
            val s1 = availableSpace - s
            val need = min(s1, flexSpace)
            val fs = MeasureSpec.makeMeasureSpec(need, MeasureSpec.EXACTLY)
            val fs1 = MeasureSpec.makeMeasureSpec(flexHeight, MeasureSpec.EXACTLY)
            it.measure(fs, fs1)
        }

        maxHeight = max(
                maxHeight + paddingTop + paddingBottom,
                suggestedMinimumHeight
        )
        // totalWidth holds the unmargined widths from the loop, so the reported width ignores
        // child margins and any shrink of the weighted child; height is the tallest child plus
        // vertical padding, at least the suggested minimum.
        totalWidth += paddingLeft
        setMeasuredDimension(
                resolveSizeAndState(totalWidth + paddingRight, widthMeasureSpec, 0) or 0x40000000,
                resolveSizeAndState(maxHeight, heightMeasureSpec, 0x40000000)
        )
    }

    override fun setGravity(gravity: Int) {
        super.setGravity(gravity)
        this.gravity = gravity
    }
}
