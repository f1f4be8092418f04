/*
 * Completes a UserMeEx call by converting the response to a ResultAPI and, when successful,
 * building a profile that carries the locally stored vid.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.UserMeEx
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Property

internal class UserMeExCallback(private val callback: (ResultAPI, UserMeEx, SocialHive.ProfileHive?) -> Unit) :
    (UserMeEx) -> Unit {
    override fun invoke(it: UserMeEx) {
        val profileHive = if (it.response.isSuccess) {
            HiveGraph.toProfileHive(it.response.contentJSONObject).apply {
                // Sets vid from the value saved under AuthKeys.ACCOUNT_VID, after the JSON is
                // parsed.
                vid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
            }
        } else {
            null
        }
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it, profileHive)
    }
}
