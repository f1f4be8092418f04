/*
 * Builds signed, encrypted requests for one group of endpoints and decodes their replies.
 * toCoreRequest serializes jsonBody, signs the plaintext, then AES-encrypts it with a key derived
 * from the current timestamp; subclasses set their URL before calling it. ChinaApiResponse
 * reverses this using the reply's timestamp and signature headers, then reads result_code and
 * result_msg.
 */
package com.galvivo.protocol.chinaapi

import com.galvivo.core.Crypto
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.core.StringUtil
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class ChinaApi : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        // The plaintext must be in the body first, because the SIGNATURE below is taken over these
        // bytes before they are replaced by ciphertext.
        coreRequest.body = jsonBody.toString().toByteArray()
        ((System.currentTimeMillis() / 1000).toString()).also {
            coreRequest.header["TIMESTAMP"] = it
            Crypto.sha256(coreRequest.body)?.let { StringUtil.toHexString(it) }?.also {
                coreRequest.header["SIGNATURE"] = it
            }
            coreRequest.header["ISCRYPT"] = "1"
            // AES key: first 16 hex characters of the SHA-256 of the timestamp
            val key = Crypto.sha256(it.toByteArray())
                ?.let { StringUtil.toHexString(it) }
                ?.substring(0, 16)
                ?.toByteArray()
            // Sixteen hex characters give a 16-byte key, the AES-128 key size; if encrypt returns
            // null the body stays as the plaintext JSON bytes.
            Crypto.encrypt(Crypto.CryptoType.AES128, key, coreRequest.body)
                ?.let { StringUtil.toBase64Encode(it) }
                ?.also {
                    coreRequest.body = it
                }
        }
        return super.toCoreRequest()
    }

    /**
     * Left empty; each subclass calls it, then builds its own response object.
     */
    override fun toResponse(coreResponse: Response) {
    }

    open class ChinaApiResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * Stays -1 when the call failed, decryption failed or parsing threw, so isSuccess is false
         * in each of those cases.
         */
        var resultCode: Int = -1
        var resultMsg: String = ""
        override val isSuccess: Boolean
            get() {
                return resultCode == 0
            }

        init {
            try {
                if (coreResponse.isSuccess) {
                    // Upper-case header name first, falling back to lower-case when missing or
                    // blank.
                    coreResponse.header["TIMESTAMP"].let {
                        if (it.isNullOrBlank()) {
                            coreResponse.header["timestamp"]
                        } else it
                    }.let {
                        Crypto.sha256(it?.toByteArray())
                            ?.let { StringUtil.toHexString(it) }
                            ?.substring(0, 16)
                            ?.toByteArray()
                    }.let {
                        Crypto.decrypt(
                            Crypto.CryptoType.AES128,
                            it,
                            content?.let { StringUtil.toBase64Decode(it) }
                        )
                    }.let {
                        val sign = coreResponse.header["SIGNATURE"].let {
                            if (it.isNullOrBlank()) {
                                coreResponse.header["signature"]
                            } else it
                        }
                        // The hex SHA-256 of the decrypted bytes must equal the header exactly as
                        // a string; otherwise the content is emptied and result becomes
                        // DecryptionFailed, which skips the parsing below.
                        if (it != null && sign == Crypto.sha256(it)?.let { StringUtil.toHexString(it) }) {
                            contentString = String(it)
                        } else {
                            contentString = ""
                            result = Result(
                                Result.Code.DecryptionFailed,
                                "decrypt failed."
                            )
                        }
                    }
                    if (result.isSuccess) {
                        // getInt throws when result_code is missing or not numeric; the catch then
                        // resets resultCode to -1.
                        resultCode = contentJSONObject.getInt("result_code")
                        resultMsg = contentJSONObject.optString("result_msg")
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }
}
