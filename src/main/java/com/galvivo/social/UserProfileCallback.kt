/*
 * Reports a single-user profile lookup: a failed result becomes the get-profiles failure code with
 * the server's error message, and otherwise the original result is passed on with a one-element
 * list.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.UserEx
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class UserProfileCallback(val listener: SocialHive.ProfileListener) :
    (ResultAPI, UserEx, SocialHive.ProfileHive?) -> Unit {
    override fun invoke(
        resultAPI: ResultAPI,
        response: UserEx,
        profileHive: SocialHive.ProfileHive?
    ) {
        if (resultAPI.isFailure) {
            val r = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                response.response.errorMsg
            )
            listener.onProfile(r, null)
            return
        }
        // Stays null when no profile came back, so the listener gets the original result with a
        // null list.
        var profileList: ArrayList<SocialHive.ProfileHive>? = null
        if (profileHive != null) {
            profileList = ArrayList()
            profileList.add(profileHive)
        }
        listener.onProfile(resultAPI, profileList)
    }

}
