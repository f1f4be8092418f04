package com.galvivo.promotion.ui.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space after each item: to its right (horizontal lists) and below it (vertical lists), in px. */
class RecyclerViewDecoration(private val rightMargin: Int, private val bottomMargin: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.right = rightMargin
        outRect.bottom = bottomMargin
    }
}
