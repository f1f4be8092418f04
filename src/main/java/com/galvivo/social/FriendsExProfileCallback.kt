/*
 * Enriches a fetched friends list on a new thread before handing it to the listener. The thread
 * pages the uids in groups of 300, asks HiveGraph for each page's user media, and copies image
 * URLs onto profiles whose uid matches. Unless the account's vid type is "v0", it then fetches
 * vids for the whole uid list in one request, assigns them by list position and caches the
 * profiles. A failed input result, a failed vid request or an exception during assignment reports
 * an error code instead of a default ResultAPI.
 */
package com.galvivo.social

import com.galvivo.protocol.logincenter.GetVid
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthNetwork
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle

class FriendsExProfileCallback(val listener: SocialHive.ProfileListener) :
    (ResultAPI, ArrayList<SocialHive.ProfileHive>) -> Unit {
    override fun invoke(
        resultApi: ResultAPI,
        profileList: ArrayList<SocialHive.ProfileHive>
    ) {
        if (resultApi.isSuccess) {
            try {
                val targetUidList = ArrayList<String>()
                for (profileHive in profileList) {
                    // A null uid becomes an empty string, so this list stays the same length and
                    // order as profileList and vids can later be matched by index.
                    targetUidList.add(profileHive.uid ?: "")
                }

                val finalListener = listener

                // The vid lookup below is a blocking request() call, so the enrichment runs on its
                // own thread and the listener is called from that thread.
                Thread {
                    val maxItem = 300
                    // The page count goes up only when the list exceeds one page: 650 profiles
                    // give 650 / 300 + 1 = 3 pages, while 300 or fewer give 1.
                    val pages: Int =
                        if (profileList.size > maxItem) (profileList.size / maxItem) + 1 else 1
                    LoggerImpl.i("[SocialHiveImpl] getFriendsEx, uidToVidMap.size : " + profileList.size)
                    LoggerImpl.i("[SocialHiveImpl] getFriendsEx, uidListPages : $pages")

                    for (pageCnt in 0 until pages) {
                        LoggerImpl.i("[SocialHiveImpl] getFriendsEx, pageCnt : $pageCnt")
                        // This page-local list shadows the full uid list; after the loop the name
                        // again means the full list, which is what the vid request sends.
                        val targetUidList = SocialHiveImpl.getPagedUidList(
                            targetUidList.toTypedArray(),
                            pageCnt,
                            maxItem
                        )
                        LoggerImpl.dL("[SocialHiveImpl] getFriendsEx, targetUidList.size : " + targetUidList.size)

                        //Other user media data
                        HiveGraph.profileGetUserEx(targetUidList) { it, response, mediaList ->
                            if (it != 0) {
                                // A non-zero status drops only this page's media, and the loop
                                // goes on with the next page.
                                return@profileGetUserEx
                            }
                            // Each media entry is checked against each profile, so one userId sets
                            // the image on every profile sharing that uid.
                            for (media in mediaList) {
                                for (profileHive in profileList) {
                                    // The match is by equality of the uid.
                                    if (profileHive.uid == media.userId!!) {
                                        profileHive.profileImageUrl = media.profileImg
                                    }
                                }
                            }
                        }
                    }

                    val hiveAccount = HiveLifecycle.account
                    // Accounts with vidType "v0" skip the vid request and caching and get the
                    // profiles as they are.
                    if (hiveAccount.vidType != "v0") {
                        //친구 리스트의 Vid를 갱신
                        LoggerImpl.i("[SocialHiveImpl] getFriendsEx, find vid")
                        val getVid: GetVid =
                            AuthNetwork.LoginCenter.getVid(targetUidList).request()
                        if (!getVid.response.isSuccess) {
                            val response =
                                ResultAPI(
                                    ResultAPI.INVALID_PARAM,
                                    ResultAPI.Code.SocialHIVENetworkErrorGetFriends,
                                    ""
                                )
                            finalListener.onProfile(response, null)
                            return@Thread
                        } else {
                            try {
                                val uidCount = targetUidList.size
                                val vCount = getVid.response.vidList.size
                                // Vids are assigned only when the counts match, e.g. 3 uids and 3
                                // vids; on a mismatch no vid is set, yet the profiles are still
                                // cached and reported below.
                                if (uidCount == vCount) {
                                    for (i in 0 until vCount) { //리스트 순서에 맞게 vid를 설정
                                        profileList[i].vid = getVid.response.vidList[i]
                                    }
                                }
                                HiveUserCache.addProfiles(profileList)
                            } catch (e: Exception) {
                                LoggerImpl.w("getFriendsEx, Exception : $e")
                                val response = ResultAPI(
                                    ResultAPI.INVALID_PARAM,
                                    ResultAPI.Code.SocialHIVEResponseFailGetFriends,
                                    ""
                                )
                                // Unlike the failed vid request, this path still delivers the
                                // partly filled profileList with the error.
                                finalListener.onProfile(response, profileList)
                                return@Thread
                            }
                        }
                    }
                    val response = ResultAPI()
                    finalListener.onProfile(response, profileList)

                }.start()
            } catch (t: Throwable) {
                t.printStackTrace()
                val r =
                    ResultAPI(
                        ResultAPI.UNKNOWN,
                        ResultAPI.Code.SocialHIVEResponseFailGetFriends,
                        ""
                    )
                listener.onProfile(r, null)
            }
        } else {
            val r =
                ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGetFriends, "")
            listener.onProfile(r, null)
        }
    }
}
