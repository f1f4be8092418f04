/*
 * Base class for the save-data and image calls, in which requestType decides how jsonBody becomes
 * the request body. Type 1 RSA-encrypts the serialized JSON with publicKey and Base64-encodes it
 * without line breaks. Any other value, including the default 0, adds the CI fields and sends
 * plain JSON. Every path asks for a JSON reply before handing off to ProtocolRequest, and
 * SocialOtherApiResponse maps error_code to success.
 */
package com.galvivo.protocol.socialotherapi

import android.util.Base64
import com.galvivo.core.Crypto
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.StringUtil.toBase64Encode
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class SocialOtherApi : ProtocolRequest() {

    /**
     * Only 1 changes the behaviour; 2 and every other value go through identical branches.
     */
    var requestType : Int = 0
    /**
     * Used only when requestType is 1, where its raw bytes are handed to Crypto as the key.
     */
    var publicKey : String = ""

    override fun toCoreRequest(): Request
    {
        when(requestType)
        {
            // Unlike the other branches, this one does not call putCI, so the encrypted body holds
            // only the fields the caller put into jsonBody.
            1 ->{
                coreRequest.header.put(
                    "Accept",
                    Request.ContentType.JSON.value
                )
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN

                try
                {
                    // RSA-encrypt the body with the public key, sending an empty body on failure
                    val bodyBase64 =
                            Crypto.encrypt(
                                Crypto.CryptoType.RSA,
                                publicKey.toByteArray(),
                                jsonBody.toString().toByteArray(),
                                Crypto.BlockType.None,
                                Crypto.PaddingType.PKCS1Padding
                            )?.toBase64Encode(Base64.NO_WRAP)
                                    ?: throw Exception("Encrypt failed.")

                    coreRequest.body = bodyBase64
                }
                catch (e : Exception)
                {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    coreRequest.body = ByteArray(0)
                }
            }
            2 ->{

                jsonBody.putCI()
                coreRequest.header.put(
                    "Accept",
                    Request.ContentType.JSON.value
                )

                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray()
            }
            else ->{
                jsonBody.putCI()
                coreRequest.header.put(
                    "Accept",
                    Request.ContentType.JSON.value
                )

                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray()
            }
        }


        // Runs after the when block, so the base request sees the finished headers and body.
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
    }

    open class SocialOtherApiResponse(coreResponse: Response) : ProtocolResponse(coreResponse){

        var errorCode : Int = -1
        var errorMsg : String = ""

        init {
            try {
                if(coreResponse.isSuccess)
                {
                    // getInt throws on a missing or non-numeric error_code, so such replies end
                    // with errorCode -1 and isSuccess false, the same as a failed transport.
                    errorCode = contentJSONObject.getInt("error_code")
                    errorMsg = contentJSONObject.optString("error_msg")
                }
            }
            catch (e : Exception)
            {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] $e"
            }

        }

        override val isSuccess : Boolean
            get() = (errorCode == 0)

    }
}
