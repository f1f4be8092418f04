/*
 * Ends the "my inquiry" screen: on dialog dismissal it logs the dialog's result, notifies the
 * caller's listener, then finishes the hosting activity.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class MyInquiryDismissListener(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowMyInquiryListener,
    private val activity: Activity
) : AuthV4SocialDialog.DismissListener {
    override fun onDismiss(result: ResultAPI) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        // A new default ResultAPI is passed on, not the dialog's result, which only reaches the
        // log.
        listener.onAuthV4ShowMyInquiry(ResultAPI())
        activity.finish()
    }
}
