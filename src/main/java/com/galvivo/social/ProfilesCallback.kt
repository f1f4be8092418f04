/*
 * Finishes a profile lookup by vid. Each returned profile gets its vid from the uid-to-vid map, is
 * cached, and its vid is struck from the pending vid list; every vid left then gets a vid-only
 * placeholder. For example, with map {a→v1, b→v2}, vidList [v1, v2, v3] and profiles for a and b,
 * the listener receives three entries, the last with vid v3 and a null uid.
 */
package com.galvivo.social

import androidx.collection.ArrayMap
import com.galvivo.protocol.socialapi.Users
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class ProfilesCallback(
    private val listener: SocialHive.ProfileListener,
    private val uidToVidMap: ArrayMap<String, String>,
    private val vidList: ArrayList<String?>
) : (ResultAPI, Users, ArrayList<SocialHive.ProfileHive>) -> Unit {
    override fun invoke(
        resultAPI: ResultAPI,
        response: Users,
        profileList: ArrayList<SocialHive.ProfileHive>
    ) {
        //Response for profile
        if (resultAPI.isFailure) {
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

        //Mapped with response result
        if (profileList.size != uidToVidMap.size) {
            // The whole response is rejected when its profile count differs from the map size,
            // e.g. 2 profiles for 3 mapped uids.
            if (listener != null) {
                val r = ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                    "Response profile does not match vid count"
                )
                listener.onProfile(r, null)
            }
            return
        }
        // Holds the response profiles in response order, followed by placeholders for the
        // remaining vids.
        val cachedMyProfileList =
            ArrayList<SocialHive.ProfileHive>()
        // Removing from vidList changes the list passed to the constructor, and remove drops only
        // the first matching vid.
        for (profileHive in profileList) {
            profileHive.vid = uidToVidMap[profileHive.uid]
            cachedMyProfileList.add(profileHive)

            //Remove vids that already have a profile
            vidList.remove(profileHive.vid)
        }
        //Cache the result profile list
        HiveUserCache.addProfiles(cachedMyProfileList)

        //Add vid-only profiles for the remaining vids
        if (!vidList.isEmpty()) {
            // Placeholders are added after caching, so they never enter HiveUserCache.
            for (vid in vidList) {
                val profileHive = SocialHive.ProfileHive()
                profileHive.vid = vid
                profileHive.uid = null
                cachedMyProfileList.add(profileHive)
            }
        }
        if (listener != null) {
            val r = ResultAPI()
            listener.onProfile(r, cachedMyProfileList)
        }
    }

}
