/*
 * Provides the shared base for data-store calls. Each subclass fills jsonBody with its keys in
 * init and sets the URL. This class's toCoreRequest then stamps the body with a timestamp and
 * nonce, attaches an RSA-encrypted Signing header and serializes the body before the parent
 * finishes the request. Replies are parsed by DataStoreResponse, which subclasses build in their
 * own toResponse after calling super.
 */
package com.galvivo.protocol.datastore

import android.util.Base64
import com.galvivo.core.Crypto
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.StringUtil
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import java.security.SecureRandom
import kotlin.text.Charsets
import org.json.JSONObject

open class DataStore : ProtocolRequest() {
    open class DataStoreResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * Success means msg_code was exactly 0, so the default -1 and any parse failure both count
         * as failure.
         */
        override val isSuccess: Boolean
            get() {
                return msgCode == 0
            }

        var msgCode: Int = -1
        var msg: String = ""

        var data: JSONObject? = null

        /**
         * A failed transport leaves msgCode at -1 and takes the text from detail. A missing or
         * non-integer msg_code makes getInt throw, which is caught and also leaves -1.
         */
        init {
            try {
                if (coreResponse.isSuccess) {
                    msgCode = contentJSONObject.getInt("msg_code")
                    msg = contentJSONObject.optString("msg")

                    // data is read only for msg_code 0, so it stays null on every failure path.
                    if (msgCode == 0) {
                        data = contentJSONObject.optJSONObject("data")
                    }
                } else {
                    // error
                    msg = contentJSONObject.optString("detail")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                msgCode = -1
                msg = "[Exception] $e"
            }
        }
    }

    /**
     * Key bytes for the RSA encryption of the Signing header. Set this before toCoreRequest runs.
     */
    var publicKey: String? = null

    internal override fun toCoreRequest(): Request {
        jsonBody!!.putCI()

        coreRequest.contentType = Request.ContentType.JSON
        // Seconds since the epoch. The nonce is in 0 until Int.MAX_VALUE, and both values go into
        // the body and the signed JSON so the two match.
        val timestamp = System.currentTimeMillis() / 1000
        val nonce = SecureRandom().nextInt(Int.MAX_VALUE)
        jsonBody!!.put(HiveKeys.KEY_timestamp, timestamp)
        jsonBody!!.put(HiveKeys.KEY_nonce, nonce)
        // The "Signing" header carries these fields RSA-encrypted with the public key
        val signJson = JSONObject()
        signJson.put(HiveKeys.KEY_player_id,jsonBody!!.optString(HiveKeys.KEY_player_id.value))
        signJson.put(HiveKeys.KEY_did,jsonBody!!.optString(HiveKeys.KEY_did.value))
        signJson.put(HiveKeys.KEY_token,jsonBody!!.optString(HiveKeys.KEY_token.value))
        signJson.put(HiveKeys.KEY_timestamp,timestamp)
        signJson.put(HiveKeys.KEY_nonce,nonce)
        val signData = Crypto.encrypt(
            Crypto.CryptoType.RSA,
            publicKey?.toByteArray(),
            signJson.toString().toByteArray(charset = Charsets.UTF_8),
            blockType = Crypto.BlockType.ECB,
            Crypto.PaddingType.PKCS1Padding
        )
        // The header is added only when encryption and Base64 both return non-null. Otherwise the
        // request is sent without Signing.
        signData?.let {
            val base64String = StringUtil.toBase64Encode(signData, Base64.NO_WRAP)
            base64String?.let {
                val sign = String(base64String, Charsets.UTF_8)
                coreRequest.header["Signing"] = sign
            }
        }
        coreRequest.body = jsonBody.toString().toByteArray(charset = Charsets.UTF_8)
        return super.toCoreRequest()
    }

    /**
     * Left empty; subclasses call it and then build their own response.
     */
    internal override fun toResponse(coreResponse: Response) {
    }
}
