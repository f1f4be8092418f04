/*
 * Prepares the offerwall reward request. Keys go into jsonBody at construction, and toCoreRequest
 * sets the reward URL before Offerwall encodes the body. toResponse stores a RewardResponse, whose
 * isSuccess holds only when the reply's error field is 0.
 */
package com.galvivo.protocol.offerwall

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Reward : Offerwall() {
    lateinit var response: RewardResponse
        /**
         * Stays unset until toResponse runs, and reading it earlier throws.
         */
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Offerwall.reward
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = RewardResponse(coreResponse)
    }

    class RewardResponse(coreResponse: Response) : OfferwallResponse(coreResponse)

    init {
        /**
         * Uses the same keys in the same order as the init request, except that no vid key is
         * added.
         */
        jsonBody.put(HiveKeys.KEY_oq_appid)
        jsonBody.put(HiveKeys.KEY_oq_did)
        jsonBody.put(HiveKeys.KEY_oq_advertising_id)
        jsonBody.put(HiveKeys.KEY_oq_is_limit_ad_tracking)
        jsonBody.put(HiveKeys.KEY_oq_uid)
        jsonBody.put(HiveKeys.KEY_oq_mac)
        jsonBody.put(HiveKeys.KEY_oq_devicetype)
        jsonBody.put(HiveKeys.KEY_oq_lan)
        jsonBody.put(HiveKeys.KEY_oq_con)
        jsonBody.put(HiveKeys.KEY_oq_osver)
        jsonBody.put(HiveKeys.KEY_oq_libver)
        jsonBody.put(HiveKeys.KEY_oq_appver)
        jsonBody.put(HiveKeys.KEY_oq_appvercode)
    }
}
