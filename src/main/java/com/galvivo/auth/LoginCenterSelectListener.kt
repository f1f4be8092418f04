/*
 * Receives the account choice from the login-center selection web dialog. A non-blank choice goes
 * to AuthImpl.requestUpdate. A null or blank choice shows a logout dialog whose callback reports
 * the login as canceled.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.social.SocialDialog

internal class LoginCenterSelectListener(private val listener: Auth.AuthLoginListener, private val fApiName: String, private val activity: Activity) : LoginCenterSelectDialog.AuthLoginCenterSelectDialogListener {
    override fun onWebViewFinish(select: String?) {
        if (!select.isNullOrBlank())
            AuthImpl.requestUpdate(select, listener, fApiName)
        else {
            // The dialog is posted to the main looper and attached to HiveActivity.recentActivity,
            // not to the activity finished below.
            val handler = Handler(Looper.getMainLooper())
            handler.post { SocialDialog.logoutHive(HiveActivity.recentActivity, SelectLoginCanceledListener(fApiName, listener)).show() }
        }
        // The hosting activity is finished on both paths, right after the request or the post is
        // issued.
        activity.finish()
    }
}
