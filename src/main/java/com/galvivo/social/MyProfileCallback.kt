/*
 * Delivers the current user's profile as a one-element list and caches it; a failed result and a
 * null profile both report the get-my-profile failure code with no list.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.UserMe
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class MyProfileCallback(val listener: SocialHive.ProfileListener) :
    (ResultAPI, UserMe, SocialHive.ProfileHive?) -> Unit {
    override fun invoke(
        resultApi: ResultAPI,
        userMe: UserMe,
        profileMe: SocialHive.ProfileHive?
    ) {
        if (resultApi.isSuccess && profileMe != null) {
            val profileList =
                ArrayList<SocialHive.ProfileHive>()
            profileList.add(profileMe)
            // Caching comes before the listener call, so the listener finds the profile already in
            // HiveUserCache.
            HiveUserCache.addProfile(profileMe)
            listener.onProfile(resultApi, profileList)
        } else {
            val r = ResultAPI(
                ResultAPI.Code.SocialHIVEResponseFailGetMyProfile,
                ""
            )
            listener.onProfile(r, null)
        }
    }
}
