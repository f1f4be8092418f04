/*
 * Logs the adult confirmation result, passes it to the wrapped listener, and then finishes the
 * activity hosting the dialog, so the caller is notified before that activity closes.
 */
package com.galvivo.auth

import android.app.Activity
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class AdultConfirmResultListener(
    private val fApiName: String,
    private val listener: Auth.AuthAdultConfirmListener,
    private val activity: Activity
) : Auth.AuthAdultConfirmListener {
    override fun onAuthAdultConfirm(result: ResultAPI) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthAdultConfirm(result)
        activity.finish()
    }
}
