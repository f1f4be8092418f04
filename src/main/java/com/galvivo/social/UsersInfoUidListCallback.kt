/*
 * Completes a profile lookup by uid. A failed response is reported at once. Otherwise a worker
 * thread fetches user data page by page, copies names and images into the matching ProfileHive
 * entries, and caches and reports the matches.
 */
package com.galvivo.social

import androidx.collection.ArrayMap
import com.galvivo.protocol.socialapi.UsersInfo
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.logger.LoggerImpl

internal class UsersInfoUidListCallback(
    private val listener: SocialHive.ProfileListener?,
    private val uidToVidMap: ArrayMap<String, String>,
    private val uidList: ArrayList<String>
    ) : (ResultAPI, UsersInfo, ArrayList<SocialHive.ProfileHive>) -> Unit {
    override fun invoke(resultApi: ResultAPI, usersResult: UsersInfo, profileList: ArrayList<SocialHive.ProfileHive>) {
        if (resultApi.isFailure) {
            listener?.onProfile(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialHIVEResponseFailGetProfiles, usersResult.response.errorMsg), null)
            return
        }

        // Collects matched profiles across all pages. The page count below is floor(size/300)+1
        // above 300, e.g. 650 gives 3, and 1 for 300 or fewer, even zero.
        val resultProfileLists = arrayListOf<SocialHive.ProfileHive>()

        // uids are requested in pages of 300
        val uidListPages = if(uidToVidMap.size > 300 ) {
            (Math.floor(uidToVidMap.size.toDouble()/300).toInt()) + 1
        } else
            1

        LoggerImpl.i("[SocialHiveImpl] requestUsersInfoWithUidList, uidToVidMap.size : ${uidToVidMap.size}")
        LoggerImpl.i("[SocialHiveImpl] requestUsersInfoWithUidList, uidListPages : $uidListPages")

        // The page loop, caching and listener call all run on this new thread, not the caller's.
        Thread {
            for (pageCnt in 0..uidListPages-1) {
                LoggerImpl.i("[SocialHiveImpl] requestUsersInfoWithUidList, pageCnt : $pageCnt")
                val targetUidList = SocialHiveImpl.getPagedUidList(uidToVidMap.keys.toTypedArray(), pageCnt, 300)
                LoggerImpl.dL("[SocialHiveImpl] requestUsersInfoWithUidList, targetUidList.size : ${targetUidList.size}")
                HiveGraph.profileGetUserEx(targetUidList) { result, data, userList ->
                    if (result != 0)
                        // A nonzero result skips this page, so its profiles are silently left out.
                        return@profileGetUserEx

                    for (user in userList) {
                        for (profile in profileList) {
                            // Both ids are force-unwrapped and must be non-null; a profile is
                            // copied into the result for each user whose id equals its uid.
                            if (profile.uid!! == user.userId!!) {
                                profile.profileImageUrl = user.profileImg
                                profile.userName = user.profileName
                                resultProfileLists.add(profile)

                                // uidList is the caller's list and is changed in place, keeping
                                // only uids no returned user matched.
                                uidList.remove(profile.uid)
                            }
                        }
                    }
                }
            }
            HiveUserCache.addProfiles(resultProfileLists)
            listener?.onProfile(ResultAPI(), resultProfileLists)
        }.start()
    }
}
