package com.galvivo.promotion

import android.app.Activity

/** Closing the engagement error popup ends the activity that hosts it. */
internal class EngagementErrorDialogListener(private val activity: Activity) : EngagementErrorDialog.EngagementErrorDialogListener {
    override fun onClose() {
        activity.finish()
    }
}
