/*
 * Encrypts and signs JSON request bodies for membership endpoints, and decrypts and verifies their
 * replies. toCoreRequest serializes jsonBody and puts a TIMESTAMP header in seconds. It adds a
 * SIGNATURE header holding the hex hash of the plain body, then replaces the body with its
 * Base64-encoded encryption, keyed from the first 16 hex characters of the timestamp's hash.
 * MembershipResponse reverses this with the reply's own TIMESTAMP and SIGNATURE headers and
 * accepts the content only when the decrypted bytes hash to the signature. Subclasses set the URL
 * before calling toCoreRequest and build their response type in toResponse.
 */
package com.galvivo.protocol.membership

import com.galvivo.core.Crypto
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.core.StringUtil
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

internal open class Membership : ProtocolRequest() {

    // internal methods
    override fun toCoreRequest(): Request {
        // putCI runs before serialization, so whatever it adds is covered by both the signature
        // and the encryption.
        this.jsonBody.putCI()
        this.coreRequest.body = this.jsonBody.toString().toByteArray(Charsets.UTF_8)

        // Whole seconds since the epoch, so 5000 ms becomes "5". The same string keys the
        // encryption below, which is why it is sent as a header.
        val timestamp = (System.currentTimeMillis() / 1000L).toString()
        this.coreRequest.header?.put("TIMESTAMP", timestamp)  // setting TIMESTAMP

        // setting "SIGNATURE"
        Crypto.sha256(this.coreRequest.body)?.run {
            StringUtil.toHexString(this)?.run {
                this@Membership.coreRequest.header?.put("SIGNATURE", this)
            }
        }

        this.coreRequest.header?.put("ISCRYPT", "1")

        // setting body
        val sha256OfTimestamp = timestamp.toByteArray(Charsets.UTF_8).run {
            Crypto.sha256(this)?.run {
                StringUtil.toHexString(this)?.run {
                    this.substring(0..15).toByteArray(Charsets.UTF_8)
                }
            }
        }
        // If encryption or Base64 encoding returns null, the body keeps the plain bytes set above.
        Crypto.encrypt(Crypto.CryptoType.AES128, sha256OfTimestamp, this.coreRequest.body)?.let {
            StringUtil.toBase64Encode(it)
        }?.let {
            this.coreRequest.body = it
        }
        return super.toCoreRequest()
    }

    /**
     * Left empty so subclasses can call super and then build their own MembershipResponse
     * subclass.
     */
    override fun toResponse(coreResponse: Response) { }


    // public nested class
    open class MembershipResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        // public properties
        var resultCode: Int = -1
        var resultMsg: String = ""


        // init block
        init {
            try {
                // The ProtocolResponse constructor has already run, so this.content is the raw
                // reply text that is handed to Base64 decoding below.
                if (coreResponse.isSuccess) {
                    // decrypt & check signature of body data
                    val timestamp = coreResponse.header?.get("TIMESTAMP")?.let {
                        it.ifBlank { null }
                    } ?: coreResponse.header?.get("timestamp")
                    val signature = coreResponse.header?.get("SIGNATURE")?.let {
                        it.ifBlank { null }
                    } ?: coreResponse.header?.get("signature")
                    // This is the same key derivation as on the request side, but it uses the
                    // reply's timestamp.
                    val sha256OfTimestamp = Crypto.sha256(timestamp?.toByteArray(Charsets.UTF_8))?.run {
                        StringUtil.toHexString(this)?.run {
                            this.substring(0..15).toByteArray(Charsets.UTF_8)
                        }
                    }
                    val decodedContent = this.content?.let { contentString ->
                        StringUtil.toBase64Decode(contentString)
                    }
                    val decryptBody = Crypto.decrypt(Crypto.CryptoType.AES128, sha256OfTimestamp, decodedContent)
                    val signatureAfterDecrypt = decryptBody?.let { body ->
                        Crypto.sha256(body)?.let {
                            StringUtil.toHexString(it)
                        }
                    }
                    // The comparison is an exact string match, so the server's hex signature must
                    // use the same letter case as StringUtil.toHexString.
                    if (decryptBody != null && signature == signatureAfterDecrypt) {
                        this.contentString = String(decryptBody, Charsets.UTF_8)
                    } else {
                        this.contentString = ""
                        this.result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                    }

                    // check content
                    if (this.result.isSuccess) {
                        // parsing results
                        this.resultCode = this.contentJSONObject.getInt("result_code")
                        this.resultMsg = this.contentJSONObject.optString("result_msg")
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                // Any exception leaves isSuccess false, whatever the transport result was.
                this.resultCode = -1
                this.resultMsg = "[Exception] " + e
            }
        }


        // public methods
        override val isSuccess: Boolean
            get() = this.resultCode == 0
    }
}
