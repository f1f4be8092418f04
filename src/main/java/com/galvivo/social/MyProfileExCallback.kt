/*
 * Completes a my-profile fetch by asking HiveGraph for the user's media and display name, copying
 * them onto the profile, caching it and delivering it as a one-element list. A failed first result
 * or a non-zero media status reports the get-profiles failure code with the first response's error
 * message. A null profile reports the get-my-profile failure code instead.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.UserMeEx
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class MyProfileExCallback(val listener: SocialHive.ProfileListener) :
    (ResultAPI, UserMeEx, SocialHive.ProfileHive?) -> Unit {
    override fun invoke(
        resultApi: ResultAPI,
        response: UserMeEx,
        profileMe: SocialHive.ProfileHive?
    ) {
        //Response for profile
        if (resultApi.isFailure) {
            if (listener != null) {
                val r = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                    response.response.errorMsg
                )
                listener.onProfile(r, null)
            }
            return
        }
        val userIdList = ArrayList<String?>()
        // With a null profileMe the list holds one null entry, and the media request is still
        // made.
        userIdList.add(if (profileMe != null) profileMe.uid else null)

        //Other user media data
        //Other user profile name data
        HiveGraph.profileGetUserEx(userIdList) { it, profileGetUser, otherProfileList ->
            if (it != 0) {
                // This failure reuses the first response's error message, not anything from the
                // media lookup.
                if (listener != null) {
                    val r = ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                        response.response.errorMsg
                    )
                    listener.onProfile(r, null)
                }
                return@profileGetUserEx
            }
            // Only entries whose userId equals the profile's uid change it; with several matches,
            // the last one's image and name remain.
            for (media in otherProfileList) {
                // Image and name are copied only when the profile's uid is the media userId.
                if (profileMe != null && profileMe.uid!! == media.userId!!) {
                    profileMe.profileImageUrl = media.profileImg
                    profileMe.userName = media.profileName
                }
            }
            if (profileMe != null) {
                val profileList =
                    ArrayList<SocialHive.ProfileHive>()
                profileList.add(profileMe)
                // Caching follows the copy, so the cached profile carries the new image URL and
                // name.
                HiveUserCache.addProfile(profileMe)
                listener?.onProfile(ResultAPI(), profileList)
            } else {
                val r = ResultAPI(
                    ResultAPI.Code.SocialHIVEResponseFailGetMyProfile,
                    ""
                )
                listener.onProfile(r, null)
            }
        }
    }
}
