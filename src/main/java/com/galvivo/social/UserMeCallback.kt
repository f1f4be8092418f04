/*
 * Delivers a finished UserMe with its ResultAPI and, on success, the current user's profile
 * stamped with the stored account vid.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.UserMe
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Property

internal class UserMeCallback(private val callback: (ResultAPI, UserMe, SocialHive.ProfileHive?) -> Unit) :
    (UserMe) -> Unit {
    override fun invoke(it: UserMe) {
        val profileHive = if (it.response.isSuccess) {
            HiveGraph.toProfileHive(it.response.contentJSONObject).apply {
                // The vid is read from stored properties, not from the response JSON.
                vid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
            }
        } else {
            null
        }
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it, profileHive)
    }
}
