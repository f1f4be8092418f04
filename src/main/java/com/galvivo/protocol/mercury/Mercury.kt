/*
 * Base for Mercury requests, plus two reply parsers that differ in which field and which code mean
 * success. toCoreRequest adds putCI, stores jsonBody as plain UTF-8 bytes and adds no headers of
 * its own, unlike Membership. MercuryResponse treats error == 0 as success, and
 * PromotionV1Response treats result_code == 200 as success. Both keep -1 when the transport fails
 * or parsing throws.
 */
package com.galvivo.protocol.mercury

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class Mercury : ProtocolRequest() {

    // internal methods
    override fun toCoreRequest(): Request {
        // putCI must run before toString, or its entries would not reach the body.
        this.jsonBody.putCI()
        this.coreRequest.body = this.jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    /**
     * Empty so subclasses can call super and then build their own response type.
     */
    override fun toResponse(coreResponse: Response) { }


    // public nested class
    open class MercuryResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {

        // public properties
        var error: Int = -1         // 0: success, others: failed
        var errormsg: String? = null


        // init block
        init {
            try {
                // On transport failure, error keeps its -1 default, so isSuccess is false.
                if (coreResponse.isSuccess) {
                    // parsing results
                    this.error = this.contentJSONObject.getInt("error")
                    this.errormsg = this.contentJSONObject.optString("errormsg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                this.error = -1
                this.errormsg = "[Exception] " + e
            }
        }


        // public methods
        override val isSuccess: Boolean
            get() = this.error == 0
    }

    /**
     * This is the same pattern as MercuryResponse, but it reads result_code and result_message,
     * and success needs 200 rather than 0.
     */
    open class PromotionV1Response(coreResponse: Response) : ProtocolResponse(coreResponse) {

        // public properties
        var result_code: Int = -1         // 200: success, others: failed
        var result_message: String? = null


        // init block
        init {
            try {
                if (coreResponse.isSuccess) {
                    // parsing results
                    this.result_code = this.contentJSONObject.getInt("result_code")
                    this.result_message = this.contentJSONObject.optString("result_message")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                this.result_code = -1
                this.result_message = "[Exception] " + e
            }
        }


        // public methods
        override val isSuccess: Boolean
            get() = this.result_code == 200
    }
}
