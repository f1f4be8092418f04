/*
 * Shared base for the profile requests. toCoreRequest adds the CI fields, signs the plaintext JSON
 * with a hex SHA-256, then AES-encrypts and Base64-encodes it under a key derived from a seconds
 * timestamp. ProfileApiResponse reverses these steps, checks the signature against the decrypted
 * bytes and reads result_code and result_msg. Subclasses set the URL before calling down and build
 * their own response in toResponse.
 */
package com.galvivo.protocol.profileapi

import com.galvivo.core.Crypto
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.core.StringUtil
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

internal open class ProfileApi : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        jsonBody.putCI()

        coreRequest.body = jsonBody.toString().toByteArray()

        // Seconds since the epoch as text, e.g. 12345678 ms gives "12345". The same string goes in
        // the TIMESTAMP header and seeds the key below.
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        coreRequest.header["TIMESTAMP"] = timestamp
        // The signature hashes the body before encryption, so this step must stay above the
        // encrypt step. The response side checks the signature the same way, against decrypted
        // bytes.
        Crypto.sha256(coreRequest.body)?.let { StringUtil.toHexString(it) }?.apply {
            coreRequest.header["SIGNATURE"] = this
        }
        coreRequest.header["ISCRYPT"] = "1"

        // AES key: first 16 hex characters of the SHA-256 of the timestamp
        val key = Crypto.sha256(timestamp.toByteArray())?.let { StringUtil.toHexString(it) }?.substring(0, 16)?.toByteArray()
        // The body is replaced only when encryption returns a value.
        Crypto.encrypt(Crypto.CryptoType.AES128, key, coreRequest.body)?.let { with(StringUtil) { it.toBase64Encode() } }?.apply {
            coreRequest.body = this
        }

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
    }

    internal open class ProfileApiResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {

        var resultCode = -1
        var resultMsg = ""


        init {
            try {
                if (coreResponse.isSuccess) {
                    // Reads the uppercase header first and falls back to the lowercase name when
                    // it is absent or blank.
                    val timestamp = coreResponse.header["TIMESTAMP"]?.run {
                        this.ifBlank { null } ?: coreResponse.header["timestamp"]
                    } ?: coreResponse.header["timestamp"]
                    val signature = coreResponse.header["SIGNATURE"]?.run {
                        this.ifBlank { null } ?: coreResponse.header["signature"]
                    } ?: coreResponse.header["signature"]

                    val key = Crypto.sha256(timestamp?.toByteArray())?.let { StringUtil.toHexString(it) }?.substring(0, 16)?.toByteArray()
                    val encrypted = content?.let { with(StringUtil) { it.toBase64Decode() } }

                    (Crypto.decrypt(Crypto.CryptoType.AES128, key, encrypted))?.run {
                        // Decryption alone is not enough. The plaintext is kept only if its hex
                        // SHA-256 equals the signature header. Otherwise contentString becomes
                        // empty and result is set to DecryptionFailed.
                        if (signature == Crypto.sha256(this)?.let { StringUtil.toHexString(it) }) {
                            String(this, Charsets.UTF_8)
                        }
                        else null
                    }.apply {
                        contentString = this ?: ""
                        if (this == null) {
                            result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                        }
                    }

                    if (result.isSuccess) {
                        resultCode = contentJSONObject.getInt("result_code")
                        resultMsg = contentJSONObject.optString("result_msg")
                    }
                }
            }
            catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }

        /**
         * A result_code of 0 or above counts as success. The -1 default covers a failed transport,
         * failed decryption and any exception above.
         */
        override val isSuccess: Boolean
            get() = (resultCode>=0)
    }
}
