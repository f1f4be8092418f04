/*
 * Shows a CheckNamePopupDialog when the tracked activity is created, with a RealNameCheckCallback
 * bound to the dialog, that activity and optionJsonData. On destroy it cancels the popup unless
 * isCalledFinish is set.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

internal class RealNameCheckActivityLifecycle(
    private val dialog: SocialDialog, private val optionJsonData: JSONObject
) : OnActivityLifecycle() {
    /**
     * Set only in onCreate, so an onDestroy before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var checkNamePopupDialog: CheckNamePopupDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        checkNamePopupDialog =
            CheckNamePopupDialog(
                activity, RealNameCheckCallback(dialog, activity, optionJsonData)
            )
        checkNamePopupDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            checkNamePopupDialog.cancel()
        }

        super.onDestroy(activity)
    }
}
