/*
 * Builds the request that fetches a data key. It sends the same five body fields as Get, but
 * toCoreRequest sets the getDataKey URL before DataStore signs and serializes the body. toResponse
 * parses the reply into GetDataKeyResponse, whose data is non-null only when msg_code is 0.
 */
package com.galvivo.protocol.datastore

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class GetDataKey : DataStore() {
    /**
     * Assigned only in toResponse, so reading it earlier throws.
     */
    lateinit var response: GetDataKeyResponse
        private set

    class GetDataKeyResponse(coreResponse: Response) :
        DataStoreResponse(coreResponse) {
    }

    init {
        jsonBody!!.put(HiveKeys.KEY_app_id)
        jsonBody!!.put(HiveKeys.KEY_player_id)
        jsonBody!!.put(HiveKeys.KEY_did)
        jsonBody!!.put(HiveKeys.KEY_token)
        jsonBody!!.put(HiveKeys.KEY_data_key)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.DataStore.getDataKey
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetDataKeyResponse(coreResponse)
    }

}
