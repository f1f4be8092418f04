package com.galvivo.ui.common.controller

import android.app.Activity

/**
 * Holds an activity's requested orientation: lock fixes it, unlock returns to the one the
 * activity was opened with.
 */
class HiveUiOrientationHelper(activity: Activity, private val orientation: Int) {
    private var activity: Activity? = activity

    fun lock(targetOrientation: Int) {
        activity?.requestedOrientation = targetOrientation
    }

    fun unlock() {
        activity?.requestedOrientation = orientation
    }

    fun destroy() {
        activity = null
    }
}
