/*
 * Builds the request that fetches a user key. It carries app, player, device and token fields but
 * no data_key, unlike Get and GetDataKey. toCoreRequest sets the getUserKey URL before DataStore
 * signs the body. toResponse stores the parsed GetUserKeyResponse.
 */
package com.galvivo.protocol.datastore

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class GetUserKey : DataStore() {
    /**
     * Assigned only in toResponse, so reading it earlier throws.
     */
    lateinit var response: GetUserKeyResponse
        private set

    class GetUserKeyResponse(coreResponse: Response) :
        DataStoreResponse(coreResponse) {
    }

    init {
        jsonBody!!.put(HiveKeys.KEY_app_id)
        jsonBody!!.put(HiveKeys.KEY_player_id)
        jsonBody!!.put(HiveKeys.KEY_did)
        jsonBody!!.put(HiveKeys.KEY_token)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.DataStore.getUserKey
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetUserKeyResponse(coreResponse)
    }
}
