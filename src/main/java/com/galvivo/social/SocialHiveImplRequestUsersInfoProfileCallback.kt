/*
 * Merges one page of profile-detail results into the shared lists owned by
 * SocialHiveImplRequestUsersInfoListCallback. A non-zero server result code returns without
 * changing anything, so that page's vids stay in vidList and later become placeholders.
 */
package com.galvivo.social

import androidx.collection.ArrayMap
import com.galvivo.protocol.socialapi.ProfileGetUser
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class SocialHiveImplRequestUsersInfoProfileCallback(
    private val profileList: ArrayList<SocialHive.ProfileHive>,
    private val uidToVidMap: ArrayMap<String, String>,
    private val resultProfileLists: ArrayList<SocialHive.ProfileHive>,
    private val vidList: ArrayList<String>
) : (ResultAPI, ProfileGetUser, ArrayList<SocialHive.ProfileGetUser>) -> Unit {
    override fun invoke(
        result: ResultAPI,
        response: ProfileGetUser,
        responseObject: ArrayList<SocialHive.ProfileGetUser>
    ) {
        if (response.response.resultCode != 0) {
            return
        }

        for (profileGetUser in responseObject) {
            for (profileHive in profileList) {
                // Every profileList entry whose uid matches is updated in place and added, so
                // duplicate uids produce duplicate results. Example: with vidList [v1, v2],
                // matching u1, which maps to v1, leaves [v2].
                if (profileHive.uid.equals(profileGetUser.userId)) {
                    // 아바타 이미지 업데이트
                    profileHive.profileImageUrl = profileGetUser.profileImg
                    // 프로파일 유저명 업데이트
                    profileHive.userName = profileGetUser.profileName

                    profileHive.vid = uidToVidMap[profileHive.uid]
                    resultProfileLists.add(profileHive)

                    // 성공적으로 변환한 vid 요청 리스트 제거
                    vidList.remove(profileHive.vid)
                }
            }
        }
    }
}
