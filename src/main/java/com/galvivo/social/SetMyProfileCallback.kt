/*
 * Turns a profile-update response into a ProfileListener call whose profile list is always null.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.UserModify
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class SetMyProfileCallback(
    private val listener: SocialHive.ProfileListener
) : (ResultAPI, UserModify) -> Unit {
    override fun invoke(result: ResultAPI, userModify: UserModify) {
        if (result.isSuccess) {
            // Success is rebuilt with an empty message; failure keeps the server message but takes
            // the set-profile failure code.
            listener.onProfile(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, ""), null)
        } else {
            val resultApi = ResultAPI(ResultAPI.Code.SocialHIVEResponseFailSetMyProfile, result.message)
            listener.onProfile(resultApi, null)
        }
    }
}
