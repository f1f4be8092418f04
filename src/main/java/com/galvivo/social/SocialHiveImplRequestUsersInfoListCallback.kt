/*
 * Turns a users-info reply into a list of profiles for a ProfileListener, matching uids back to
 * the vids that were requested. After checking the result and the entry count, it starts a
 * background thread that requests profile details page by page through HiveGraph.profileGetUser.
 * Each page's SocialHiveImplRequestUsersInfoProfileCallback fills the shared result list and
 * removes matched vids from vidList. Vids left over become placeholder profiles with a null uid,
 * and the listener, if set, receives everything from that thread.
 */
package com.galvivo.social

import androidx.collection.ArrayMap
import com.galvivo.protocol.socialapi.UsersInfo
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class SocialHiveImplRequestUsersInfoListCallback(
    private val listener: SocialHive.ProfileListener?,
    private val uidToVidMap: ArrayMap<String, String>,
    private val vidList: ArrayList<String>
) : (ResultAPI, UsersInfo, ArrayList<SocialHive.ProfileHive>) -> Unit {
    override fun invoke(
        result: ResultAPI,
        response: UsersInfo,
        responseObject: ArrayList<SocialHive.ProfileHive>
    ) {
        if (result.isFailure) {
            listener?.onProfile(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                    response.response.errorMsg
                ), null
            )
            return
        }

        // 프로파일 변환 요청 개수 확인
        if (responseObject.size != uidToVidMap.size) {
            listener?.onProfile(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                    "Response profile does not match vid count"
                ), null
            )
            return
        }
        val resultProfileLists = arrayListOf<SocialHive.ProfileHive>()
        // The page count is the ceiling of size / 300: 600 uids give 2 pages, 650 give 650 / 300 +
        // 1 = 3, and an empty map gives 0, in which case the thread reports only leftover vids.
        val pageCount = if (uidToVidMap.size > 0) {
            if (uidToVidMap.size > 300) {
                // 300개를 기준으로 페이지 나누기
                if (uidToVidMap.size % 300 == 0) {
                    uidToVidMap.size / 300
                } else {
                    (uidToVidMap.size / 300) + 1
                }
            } else {
                // 300개 이하는 1페이지만 수행
                1
            }
        } else {
            0
        }
        Thread {
            for (i in 0 until pageCount) {
                val uidList = SocialHiveImpl.getPagedUidList(uidToVidMap.keys.toTypedArray(), i, 300)

                HiveGraph.profileGetUser(
                    uidList,
                    SocialHiveImplRequestUsersInfoProfileCallback(
                        responseObject,
                        uidToVidMap,
                        resultProfileLists,
                        vidList
                    )
                )
            }
            // The cache and the leftover check read the shared lists right after the loop, so they
            // see only what each page's callback added before profileGetUser returned.
            HiveUserCache.addProfiles(resultProfileLists)

            // 변환에 실패한 vid 처리
            // 프로파일 변환에 성공한 vid는 vidList에서 제거되므로 vidList에는 변환에 실패한 vid만 남아있다.
            if (vidList.isNotEmpty()) {
                // Placeholders are added after the cache update, so they reach the listener but
                // not HiveUserCache.
                for (vid in vidList) {
                    val profileHive = SocialHive.ProfileHive()
                    profileHive.vid = vid
                    profileHive.uid = null
                    resultProfileLists.add(profileHive)
                }
            }

            listener?.onProfile(ResultAPI(), resultProfileLists)
        }.start()
    }
}
