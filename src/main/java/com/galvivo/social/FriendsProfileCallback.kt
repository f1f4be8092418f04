/*
 * Requests a vid for each profile's uid in a friends-list result and reports the profiles to the
 * listener from the request's callback. Vids are assigned by list position and the profiles are
 * cached before delivery; a failed input result or a failed vid request reports a network-error
 * code with no list.
 */
package com.galvivo.social

import com.galvivo.protocol.logincenter.GetVid
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthNetwork

class FriendsProfileCallback(val listener: SocialHive.ProfileListener) :
    (ResultAPI, ArrayList<SocialHive.ProfileHive>) -> Unit {
    override fun invoke(
        resultApi: ResultAPI,
        profileList: ArrayList<SocialHive.ProfileHive>
    ) {
        if (resultApi.isSuccess) {
            try {
                val targetUidList = ArrayList<String>()
                for (profileHive in profileList) {
                    // A null uid becomes an empty string, keeping this list index-aligned with
                    // profileList for the positional vid assignment.
                    targetUidList.add(profileHive.uid ?: "")
                }
                AuthNetwork.LoginCenter.getVid(targetUidList).request { data: GetVid ->
                    if (data.response.isSuccess) {
                        try {
                            val uidCount = targetUidList.size
                            val vCount = data.response.vidList.size
                            // With mismatched counts, e.g. 4 uids and 3 vids, no vid is set, but
                            // the profiles are still cached and delivered with the original
                            // result.
                            if (uidCount == vCount) {
                                for (i in 0 until vCount) { //리스트 순서에 맞게 vid를 설정
                                    profileList[i].vid = data.response.vidList[i]
                                }
                            }
                            HiveUserCache.addProfiles(profileList)
                            listener.onProfile(resultApi, profileList)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            val r = ResultAPI(
                                ResultAPI.INVALID_PARAM,
                                ResultAPI.Code.SocialHIVEResponseFailGetFriends,
                                ""
                            )
                            // An exception during assignment or caching still delivers the
                            // profiles, paired with an invalid-param code.
                            listener.onProfile(r, profileList)
                        }
                    } else {
                        val r =
                            ResultAPI(
                                ResultAPI.Code.SocialHIVENetworkErrorGetFriends,
                                ""
                            )
                        listener.onProfile(r, null)
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
                val r = ResultAPI(
                    ResultAPI.UNKNOWN,
                    ResultAPI.Code.SocialHIVEResponseFailGetFriends,
                    ""
                )
                listener.onProfile(r, null)
            }
        } else {
            val r = ResultAPI(
                ResultAPI.Code.SocialHIVENetworkErrorGetFriends,
                ""
            )
            listener.onProfile(r, null)
        }
    }
}
