// Stand-in for the QQ SDK (com.tencent.tauth, not served): no QQ app on this device.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.tencent.connect.auth.QQToken

interface IUiListener {
    fun onComplete(response: Any)
    fun onError(uiError: UiError)
    fun onCancel()
    fun onWarning(code: Int)
}

class UiError(val errorCode: Int, val errorMessage: String?, val errorDetail: String?)

class Tencent private constructor(appId: String) {
    val qqToken = QQToken(appId)

    /** The QQ login screen needs the QQ app, which is not installed: the listener hears an error. */
    fun login(activity: Activity, scope: String, listener: IUiListener): Int {
        listener.onError(UiError(-1, "QQ is not installed", null))
        return -1
    }

    fun logout(context: Context) {}

    companion object {
        @JvmStatic
        fun createInstance(appId: String, context: Context?): Tencent = Tencent(appId)

        @JvmStatic
        fun setIsPermissionGranted(granted: Boolean) {}

        /** No QQ screen ran, so there is no result to hand to the listener. */
        @JvmStatic
        fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener): Boolean = false
    }
}
