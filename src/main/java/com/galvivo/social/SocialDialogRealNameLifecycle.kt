/*
 * Shows a CheckNamePopupDialog as soon as the observed activity is created, wired to a
 * RealNameCheckCallback holding the social dialog, that activity and the option JSON. The popup is
 * kept in a lateinit field so onDestroy can cancel it.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle

import com.galvivo.ui.OnActivityLifecycle

import org.json.JSONObject

class SocialDialogRealNameLifecycle(private val dialog: SocialDialog, private val optionJsonData: JSONObject) : OnActivityLifecycle() {
    lateinit var checkNamePopupDialog: CheckNamePopupDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        checkNamePopupDialog = CheckNamePopupDialog(activity, RealNameCheckCallback(dialog, activity, optionJsonData))

        checkNamePopupDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // The popup is cancelled only when isCalledFinish() returns false; the lateinit field is
        // set only in onCreate, so reaching this without onCreate would throw.
        if (!isCalledFinish()) {
            checkNamePopupDialog.cancel()
        }
        super.onDestroy(activity)
    }
}
