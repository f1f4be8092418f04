/*
 * Provides a LinearLayoutManager whose smooth scrolls move at a fixed 110 ms per inch and scroll a
 * target only as far as needed to bring it into view. The scroll starts on a later main-loop
 * message.
 */
package com.galvivo.promotion.ui

import android.content.Context
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class SmoothScrollLinearLayoutManager : LinearLayoutManager {

    private val mContext: Context
    constructor(mContext: Context, orientation: Int, reverseLayout: Boolean) : super(mContext, orientation, reverseLayout) {
        this.mContext = mContext
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val smoothScroller = AnySnappedSmoothScroller(mContext)
        smoothScroller.targetPosition = position
        // Posting starts the scroll after the current call returns rather than during it.
        Handler(Looper.getMainLooper()).post {
            startSmoothScroll(smoothScroller)
        }
    }

    private inner class AnySnappedSmoothScroller(context: Context
    ) : LinearSmoothScroller(context) {
        val MILLISECONDS_PER_INCH: Float = 110f
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // For example, 110 / 440 dpi gives 0.25 ms per pixel.
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
        }
        /**
         * Asks the enclosing layout manager for the direction toward the target, so orientation
         * and reverseLayout are respected.
         */
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@SmoothScrollLinearLayoutManager
                .computeScrollVectorForPosition(targetPosition)
        }

        /**
         * SNAP_TO_ANY aligns whichever edge is nearer, and does not move the target if it is
         * already fully visible.
         */
        override fun getHorizontalSnapPreference(): Int {
            return SNAP_TO_ANY
        }

        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_ANY
        }
    }

}
