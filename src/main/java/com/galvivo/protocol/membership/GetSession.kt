/*
 * Builds the session request for the membership endpoint and turns its reply into session strings.
 * The init block registers the body keys. toCoreRequest points the request at
 * UrlManager.Membership.getSession before Membership encrypts and signs the body. toResponse wraps
 * the reply in GetSessionResponse, whose parent constructor has already decrypted and checked the
 * content before session_key and member are read from its data object.
 */
package com.galvivo.protocol.membership

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

internal class GetSession : Membership() {

    // internal methods
    override fun toCoreRequest(): Request {
        // The URL is set before calling super, so the Membership and ProtocolRequest steps work on
        // a request already aimed at this endpoint.
        this.coreRequest.url = UrlManager.Membership.getSession
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        // Membership.toResponse does nothing, so all parsing happens in the GetSessionResponse
        // constructor.
        super.toResponse(coreResponse)
        this.response = GetSessionResponse(coreResponse)
    }


    // init block
    /**
     * initializing GetSession request
     */
    init {
        this.jsonBody.put(HiveKeys.KEY_appid)
        this.jsonBody.put(HiveKeys.KEY_did)
        this.jsonBody.put(HiveKeys.KEY_sdk_version)
        this.jsonBody.put(HiveKeys.KEY_os_version)
        this.jsonBody.put(HiveKeys.KEY_os_api_level)
        this.jsonBody.put(HiveKeys.KEY_os)
        this.jsonBody.put(HiveKeys.KEY_device_model)
        this.jsonBody.put(HiveKeys.KEY_country)
        this.jsonBody.put(HiveKeys.KEY_game_language)
        this.jsonBody.put(HiveKeys.KEY_player_id)
        this.jsonBody.put(HiveKeys.KEY_player_token)
    }


    // nested class
    class GetSessionResponse(coreResponse: Response) : Membership.MembershipResponse(coreResponse) {

        // public properties
        var hiveSession: String = ""
        /**
         * Property initializers and init blocks run in textual order, so these defaults are set
         * before the parsing init below overwrites them.
         */
        var memberSession: String = ""
        var data: JSONObject? = null


        // init block
        // parsing session_key and member
        init {
            // isSuccess here means resultCode == 0 from the decrypted body, because the
            // MembershipResponse constructor ran first; when it is false, data stays null and both
            // sessions stay "".
            if (this.isSuccess) {
                try {
                    // optJSONObject gives null when "data" is missing or not an object, which
                    // skips the let block; optString gives "" for a missing key.
                    this.data = this.contentJSONObject.optJSONObject("data")
                    this.data?.let{
                        this.hiveSession = it.optString("session_key")
                        this.memberSession = it.optString("member")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // Setting -1 makes isSuccess false even though the server's result_code was 0.
                    this.resultCode = -1
                    this.resultMsg = "[Exception] " + e
                }
            }
        }
    }


    // public properties
    lateinit var response: GetSessionResponse
        /**
         * Only toResponse assigns this, so reading it before a reply is handled throws
         * UninitializedPropertyAccessException.
         */
        private set
}
