// Stand-in for the QQ SDK (com.tencent.connect, not served): the user info call of a QQ session.
package com.tencent.connect

import android.content.Context
import com.tencent.connect.auth.QQToken
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

class UserInfo(context: Context?, private val token: QQToken) {
    /** Without a QQ login there is no user to ask for. */
    fun getUserInfo(listener: IUiListener) {
        listener.onError(UiError(-1, "not logged in to QQ", null))
    }
}
