/*
 * Merges one batch of provider-UID to player-ID mappings into the shared resultUIDtoPID map and
 * signals completion through latches, so a thread waiting on them can then read the merged map. A
 * key already in the map is overwritten by the newer batch.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.GetIdpUid
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import java.util.HashMap
import java.util.concurrent.CountDownLatch

internal class ProviderFriendsListIdpCallback(
    private val resultUIDtoPID: HashMap<String, Long>,
    private val fApiName: String,
    private val playerGetIdpUidLatch: CountDownLatch
) : (ResultAPI, GetIdpUid, HashMap<String, Long>) -> Unit {

    override fun invoke(
        resultApi: ResultAPI,
        getIdpUid: GetIdpUid,
        mapIdpFromProviderUid: HashMap<String, Long>
    ) {
        LoggerImpl.i(
            AuthV4.TAG,
            " playerGetIdpUid Done will countdown latch"
        )

        // The emptiness check only skips a putAll that would change nothing.
        if (!mapIdpFromProviderUid.isEmpty())
            resultUIDtoPID.putAll(mapIdpFromProviderUid)

        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultApi.toString())
        // The count drops on every call, failures and empty results included, so a waiting thread
        // is released whatever the outcome.
        playerGetIdpUidLatch.countDown()
        // Also release the shared loop latch, if one is set
        AuthV4Network.GetIdpUidCountDown.loopLatch?.countDown()
    }
}
