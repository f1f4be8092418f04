package com.galvivo.ui

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Keeps an activity's content as tall as the visible part of its window while started, so a web
 * page's input field stays above the soft keyboard (a full-screen window does not resize for it).
 * Used by the sign-in web screens: started in onResume, stopped in onPause.
 */
class ViewResizer(activity: Activity) {
    private val content: View = activity.findViewById(android.R.id.content)
    private val visibleFrame = Rect()

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        content.getWindowVisibleDisplayFrame(visibleFrame)
        val height = visibleFrame.height()
        if (height > 0 && content.layoutParams.height != height) {
            content.layoutParams.height = height
            content.requestLayout()
        }
    }

    fun start() {
        content.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun stop() {
        content.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }
}
