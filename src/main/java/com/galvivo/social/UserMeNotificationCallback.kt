/*
 * Forwards a finished UserMeNotification to the wrapped callback, along with the ResultAPI that
 * HiveGraph derives from its response.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.UserMeNotification
import com.galvivo.ResultAPI

internal class UserMeNotificationCallback(private val callback: (ResultAPI, UserMeNotification) -> Unit) :
    (UserMeNotification) -> Unit {
    override fun invoke(it: UserMeNotification) {
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
