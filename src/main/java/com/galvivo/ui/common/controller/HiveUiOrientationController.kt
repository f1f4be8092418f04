package com.galvivo.ui.common.controller

/** A screen whose orientation can be held fixed for a while, then let go. */
interface HiveUiOrientationController {
    fun lockOrientation(targetOrientation: Int)
    fun unlockOrientation()
}
