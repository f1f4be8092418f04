/*
 * Base for the social protocol requests. Subclasses set coreRequest.url and then call this
 * toCoreRequest, which picks a body encoding from requestType, sets a JSON Accept header and a
 * plain-text content type, and hands on to ProtocolRequest. On the reply side, each subclass calls
 * this empty toResponse and builds its own SocialApiResponse subclass, whose base init reads
 * error_code and error_msg before the subclass init runs.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Crypto
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.StringUtil
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class SocialApi: ProtocolRequest() {

    /**
     * 1 selects the RSA-encrypted body. 2 and any other value send jsonBody as plain UTF-8 JSON
     * after putCI.
     */
    var requestType = 0
    var subPath = ""
    /**
     * This is used only when requestType is 1, as the RSA key bytes in UTF-8.
     */
    var publicKey =""

    override fun toCoreRequest(): Request {
        when(requestType){
            1 -> {
                coreRequest.header.put("Accept", Request.ContentType.JSON.value)
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                // Body is RSA-encrypted with publicKey and Base64-encoded; left empty if encryption fails
                try{
                    // Unlike the other branches, this one does not call putCI, so jsonBody is
                    // encrypted as the caller left it.
                    val encryptedData = Crypto.encrypt(
                        Crypto.CryptoType.RSA,
                        publicKey.toByteArray(Charsets.UTF_8),
                        jsonBody.toString().toByteArray(Charsets.UTF_8),
                        Crypto.BlockType.None,
                        Crypto.PaddingType.PKCS1Padding
                    )
                    val encodedData = encryptedData?.let { StringUtil.toBase64Encode(it, 2) }
                        ?: throw Exception("Encrypt failed.")
                    coreRequest.body = encodedData
                }catch(e: Exception){
                    Logger.protocolLog("$e" , Logger.LogType.Warning)
                    coreRequest.body = ByteArray(0)
                }
            }
            2 -> {
                jsonBody.putCI()
                coreRequest.header.put("Accept", Request.ContentType.JSON.value)
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
            }
            else -> {
                jsonBody.putCI()
                coreRequest.header.put("Accept", Request.ContentType.JSON.value)
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
            }
        }

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {}

    open class SocialApiResponse(coreResponse: Response): ProtocolResponse(coreResponse){
        /**
         * This stays -1 when the transport failed, so isSuccess is then false.
         */
        var errorCode = -1
        var errorMsg = ""
        init{
            try{
                if(coreResponse.isSuccess){
                // getInt throws when error_code is missing or not numeric, and the catch turns
                // that into -1 with the exception text in errorMsg.
                errorCode = contentJSONObject.getInt("error_code")
                errorMsg = contentJSONObject.optString("error_msg")
                }
            }catch (e: Exception){
                Logger.protocolLog("$e" , Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] $e"
            }
        }
        /**
         * Subclass init blocks run after this one, so they can rely on isSuccess.
         */
        override val isSuccess get() = (errorCode == 0)
    }


}
