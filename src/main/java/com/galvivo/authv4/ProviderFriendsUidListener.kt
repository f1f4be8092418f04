/*
 * Receives a provider's friend id list and packs the ids into comma-separated chunk strings,
 * stored in the shared mUids reference for the thread waiting on the latch. The latch is counted
 * down on every path, so the waiter is released. An empty list reports success with an empty map
 * directly to the listener. A failure clears mUids and reports a response-fail error with a null
 * map.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class ProviderFriendsUidListener(private val mUids: Ref.ObjectRef<ArrayList<String>>,
                                            private val listener: AuthV4.AuthV4ProviderFriendsListener,
                                            private val providerType:AuthV4.ProviderType,
                                            private val getProviderFriendsListLatch:CountDownLatch) : AuthV4ProviderAdapter.ProviderFriendsListener{
    override fun onProviderFriendsListener(
        result: ResultAPI,
        providerUserIdList: ArrayList<String>?
    ) {
        if (result.isSuccess) {

            LoggerImpl.i(
                AuthV4.TAG,
                "Result Success........... + ${providerUserIdList?.size}"
            )


            // Cleared first so stale chunks from an earlier call do not survive, including when
            // the new list is empty.
            mUids.element.clear()

            if(providerUserIdList != null && providerUserIdList.isNotEmpty()) {

                // Joins the ids into comma-separated chunks of at most 100 ids
                val listUid = ArrayList<String>()
                var uIds  = StringBuffer()
                var j = 0
                var i = 0
                var chunkIndex = 0
                var intValue = 0
                val size = providerUserIdList.size
                while (i < size) {
                    uIds.append( providerUserIdList.get(i))
                    j++
                    intValue = j % 100
                    // No comma is added after every 100th id or after the last id, so each chunk
                    // has no trailing comma.
                    if (intValue != 0 && j != providerUserIdList.size) {
                        uIds.append( "," )
                    }
                    LoggerImpl.dL(AuthV4.TAG," check Buffer "+ uIds)
                    // With 250 ids, chunks close at j = 100, 200 and 250, giving three strings of
                    // 100, 100 and 50 ids.
                    if (intValue == 0 || j == providerUserIdList.size) {
                        listUid.add(uIds.toString())
                        LoggerImpl.dL(AuthV4.TAG," complete uids "+ chunkIndex +" = "+ listUid.get(chunkIndex) )

                        // After the last id the buffer is not replaced, and chunkIndex stays on
                        // the final chunk.
                        if(j != providerUserIdList.size) {
                            chunkIndex++
                            uIds = StringBuffer()
                        }
                    }
                    i++
                }


                // Replaces the list object rather than filling it, so the waiter must read element
                // only after the latch releases.
                mUids.element = listUid
            } else {
                val msg =
                    "[getProviderFriendsList] provider getFriend Friend : 0."
                LoggerImpl.i(AuthV4.TAG, msg)
                val resultApi = ResultAPI(
                    ResultAPI.SUCCESS,
                    ResultAPI.Code.Success,
                    msg
                )
                listener.onGetProviderFriendsList(resultApi, providerType, HashMap());
            }

            getProviderFriendsListLatch.countDown()

        } else {
            mUids.element.clear()
            // On failure the latch is released before the listener is called; on success it is
            // released after.
            getProviderFriendsListLatch.countDown()

            val msg = "[getProviderFriendsList] provider getFriend Fail."
            LoggerImpl.w(AuthV4.TAG, msg)
            val resultApi = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.AuthV4ResponseFailGetFriendList,
                msg
            )
            listener.onGetProviderFriendsList(resultApi, providerType, null)
        }

    }

}
