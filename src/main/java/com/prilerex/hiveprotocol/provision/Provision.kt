/*
 * Holds the shared encryption and signing for the provision requests. toCoreRequest signs the
 * serialised jsonBody, encrypts it with a key derived from the timestamp and passes it to
 * ProtocolRequest; ProvisionResponse decrypts, checks the signature and reads result_code before
 * any subclass init runs.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.Crypto.sha256
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.Result
import com.prilerex.hivecore.StringUtil.toBase64Decode
import com.prilerex.hivecore.StringUtil.toBase64Encode
import com.prilerex.hivecore.StringUtil.toHexString
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class Provision : ProtocolRequest() {

    override fun toCoreRequest(): Request {

        jsonBody.putCI()

        //body data
        coreRequest.body = jsonBody.toString().toByteArray()

        //header data
        val timestamp =
            (System.currentTimeMillis() / 1000).toString()

        // Whole seconds, e.g. 1234567 ms gives "1234"; the AES key is derived from this string, as
        // ProvisionResponse does from the reply header.
        coreRequest.header["TIMESTAMP"] = timestamp

        // The signature is the hex SHA-256 of the plaintext body, so it must be computed before
        // encryption replaces the body.
        coreRequest.body.sha256()?.toHexString()?.let {
            coreRequest.header["SIGNATURE"] = it
        }

        coreRequest.header["ISCRYPT"] = "1"

        // AES key: first 16 hex chars of the SHA-256 of the timestamp
        val key: ByteArray? =
            timestamp.toByteArray().sha256()
                ?.toHexString()
                ?.substring(0, 16)?.toByteArray()

        // The 16 hex characters give 16 ASCII bytes, the AES-128 key length; if encryption returns
        // null the body stays plaintext.
        Crypto.encrypt(Crypto.CryptoType.AES128, key, coreRequest.body)
            ?.toBase64Encode()?.let {
                coreRequest.body = it
            }


        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
    }

    open class ProvisionResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var resultCode = -1
        var resultMsg = ""

        init {
            if (coreResponse.isSuccess()) {
                try {
                    val timestamp = coreResponse.header["TIMESTAMP"] as String?
                    val signature = coreResponse.header["SIGNATURE"] as String?

                    val key: ByteArray? = timestamp
                        ?.toByteArray()?.sha256()
                        ?.toHexString()
                        ?.substring(0, 16)?.toByteArray()

                    var success = false
                    Crypto.decrypt(Crypto.CryptoType.AES128, key, content?.toBase64Decode())?.let {
                        // Decryption alone is not accepted: the plaintext's hex SHA-256 must equal
                        // the SIGNATURE header, or contentString is cleared and result becomes
                        // DecryptionFailed.
                        if (signature == it.sha256()?.toHexString()) {
                            contentString = String(it)
                            success = true
                        }
                    }

                    if (!success) {
                        contentString = ""
                        result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                    }

                    if (result.isSuccess()) {
                        // getInt throws when result_code is missing or not numeric, which the
                        // catch turns into resultCode -1.
                        resultCode = contentJSONObject.getInt("result_code")
                        resultMsg = contentJSONObject.optString("result_msg")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }

        override val isSuccess: Boolean
            get() = resultCode == 0

        open fun convertProvisionFlagResponse(data: String?): Boolean {
            // Only these three exact spellings count as true; "True" or "yes" give false.
            return when (data) {
                "1", "true", "TRUE" -> true
                else -> false
            }
        }
    }
}
