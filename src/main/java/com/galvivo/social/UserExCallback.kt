/*
 * Hands a finished UserEx to the caller with its ResultAPI and, on success, a parsed profile.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.UserEx
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class UserExCallback(private val callback: (ResultAPI, UserEx, SocialHive.ProfileHive?) -> Unit) :
    (UserEx) -> Unit {
    override fun invoke(it: UserEx) {
        // The profile is parsed only on success; failures pass null instead.
        val profileHive = if (it.response.isSuccess) {
            HiveGraph.toProfileHive(it.response.contentJSONObject)
        } else {
            null
        }
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it, profileHive)
    }
}
