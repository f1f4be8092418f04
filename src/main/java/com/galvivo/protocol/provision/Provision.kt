/*
 * Builds provision requests whose JSON body is signed and encrypted, and parses provision
 * responses by reversing that scheme. toCoreRequest calls putCI on the body, serializes it, stamps
 * TIMESTAMP in seconds, puts the SHA-256 hex of the plaintext body in SIGNATURE, then
 * AES128-encrypts the body and base64-encodes it. The key is the first 16 hex characters of the
 * SHA-256 of the timestamp string. ProvisionResponse reads the same two headers, derives the same
 * key, decrypts the content and keeps it only if its hash equals the signature. Subclasses set the
 * URL and body keys before calling super.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.Crypto
import com.galvivo.core.Crypto.CryptoType.AES128
import com.galvivo.core.Logger
import com.galvivo.core.Logger.protocolLog
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.core.StringUtil.toBase64Decode
import com.galvivo.core.StringUtil.toBase64Encode
import com.galvivo.core.StringUtil.toHexString
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import java.util.Locale

open class Provision : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        // putCI runs before serialization, so whatever it adds is both signed and encrypted.
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()

        // header
        val timestamp = (System.currentTimeMillis() / 1000).toString().also {
            // Seconds since epoch as a decimal string; for example 12345678 ms becomes "12345".
            // The same string feeds the key below, so header and key always match.
            coreRequest.header["TIMESTAMP"] = it
        }
        // The hash is taken before encryption, so it covers the plaintext; if sha256 returns null
        // the header is not set.
        Crypto.sha256(coreRequest.body)?.toHexString()?.also {
            coreRequest.header["SIGNATURE"] = it
        }
        coreRequest.header["ISCRYPT"] = "1"

        // body(content)
        val key = Crypto.sha256(timestamp.toByteArray())?.let {
            // 16 hex characters give 16 ASCII bytes, the AES-128 key size; the response side
            // repeats this derivation from its own TIMESTAMP header.
            it.toHexString()?.substring(0, 16)?.toByteArray()
        }
        // If encryption returns null, the body keeps the serialized JSON unchanged.
        Crypto.encrypt(AES128, key, coreRequest.body)?.toBase64Encode()?.also {
            coreRequest.body = it
        }

        // super runs last so the base class sees the final URL, headers and encrypted body.
        return super.toCoreRequest()
    }

    /**
     * Intentionally empty; subclasses call super and then build their own response object.
     */
    override fun toResponse(coreResponse: Response) {
    }


    open class ProvisionResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * Stays -1 when transport fails or parsing throws; only 0 counts as success.
         */
        var resultCode = -1
        var resultMsg = ""

        init {
            if (coreResponse.isSuccess) {
                try {
                    // The upper-case header wins unless it is missing or blank, in which case the
                    // lower-case one is used.
                    val timestamp = (coreResponse.header["TIMESTAMP"]?.takeIf { it.isNotBlank() } ?: coreResponse.header["timestamp"])
                    val signature = (coreResponse.header["SIGNATURE"]?.takeIf { it.isNotBlank() } ?: coreResponse.header["signature"])

                    // Decrypt
                    val key = Crypto.sha256(timestamp?.toByteArray())?.toHexString()?.substring(0, 16)?.toByteArray()
                    val decrypted = Crypto.decrypt(AES128, key, content?.toBase64Decode())
                    // Null decryption or a hash mismatch both lead to empty content and a
                    // DecryptionFailed result.
                    decrypted?.takeIf {
                        signature == Crypto.sha256(decrypted)?.toHexString()
                    }?.also {
                        contentString = String(it)
                    } ?: run {
                        contentString = ""
                        result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                    }

                    // Only verified content is read; getInt throws if result_code is absent, which
                    // the catch turns into -1.
                    if (result.isSuccess) {
                        resultCode = contentJSONObject.getInt("result_code")
                        resultMsg = contentJSONObject.optString("result_msg")
                    }
                } catch (e: Exception) {
                    e.toString().protocolLog(Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }

        /**
         * Success depends on the server's result_code, not on transport success.
         */
        override val isSuccess: Boolean
            get() = resultCode == 0

        /**
         * Null gives false; "Yes" gives false because only the four listed lowercase forms match.
         */
        open fun convertProvisionFlagResponse(data: String?): Boolean {
            // 1 or T[t] or Y[y] or true(대소문자 무시) 인 경우만 true
            when (data?.lowercase(Locale.ROOT)) {
                "1", "t", "y", "true" -> return true
                else -> return false
            }
        }
    }
}
