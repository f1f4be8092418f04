/*
 * Asks the server whether the device should use Play Games Services, sending an AES-encrypted body
 * keyed by a timestamp and decrypting the reply the same way. The constructor adds the app id and
 * retry count to the JSON body. toCoreRequest signs the plaintext with an MD5 header and then
 * encrypts it. DeviceUsePgsResponse rebuilds the key from the reply's REQ-TIMESTAMP header,
 * decrypts, checks the MD5 against REQ-AUTHKEY and only then reads the flags.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Crypto
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.core.StringUtil
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import java.nio.charset.Charset

internal class DeviceUsePgs : SocialApi() {

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_retrypgs)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.deviceUsePGS
        // The returned Request is not used, because the steps below modify coreRequest directly
        // and return it.
        super.toCoreRequest()

        // Seconds since the epoch as a decimal string, so 1234567890123 ms gives "1234567890", and
        // the same string keys the AES cipher below.
        val time = (System.currentTimeMillis() / 1000).toString()
        coreRequest.header["REQ-TIMESTAMP"] = time
        // Hashed before encryption, so REQ-AUTHKEY covers the plaintext body, and if md5 returns
        // null the header is not set.
        Crypto.md5(coreRequest.body)?.let(StringUtil::toHexString)?.let {
            coreRequest.header["REQ-AUTHKEY"] = it
        }

        // AES key: first 16 hex chars of the MD5 of the request timestamp
        val aesKey =
            time.toByteArray(Charsets.UTF_8).let(Crypto::md5)?.let(StringUtil::toHexString)
                ?.substring(0, 16)?.toByteArray(Charsets.UTF_8)

        // If encryption returns null, the plaintext body is sent unchanged.
        Crypto.encrypt(Crypto.CryptoType.AES128, aesKey, coreRequest.body)?.let(
            StringUtil::toBase64Encode,
        )?.let { coreRequest.body = it }

        return coreRequest
    }

    lateinit var response: DeviceUsePgsResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceUsePgsResponse(coreResponse)
    }

    internal class DeviceUsePgsResponse(coreResponse: Response) :
        SocialApiResponse(coreResponse) {
        /**
         * These defaults of 1 and false stay in place unless the decrypted reply reports success.
         */
        var maxRetryPgs = 1
        var usePgs = false

        init {
            try {
                if (coreResponse.isSuccess) {
                    val expected = coreResponse.header["REQ-AUTHKEY"] as String?
                    val reqTimestamp = coreResponse.header["REQ-TIMESTAMP"] as String?

                    val aesKey =
                        Crypto.md5(reqTimestamp?.toByteArray(Charsets.UTF_8))
                            ?.let(StringUtil::toHexString)
                            ?.substring(0, 16)?.toByteArray(Charsets.UTF_8)

                    val decryptedData =
                        Crypto.decrypt(
                            Crypto.CryptoType.AES128, aesKey,
                            content?.let(StringUtil::toBase64Decode),
                        )

                    // The decrypted body must match the MD5 sent in REQ-AUTHKEY
                    if (decryptedData != null && expected == decryptedData.let(Crypto::md5)
                            ?.let(StringUtil::toHexString)
                    ) {
                        contentString = String(decryptedData, Charset.forName("UTF-8"))
                    } else {
                        contentString = ""
                        // The parse below runs only while result.isSuccess holds, so a key or
                        // checksum mismatch leaves errorCode and both flags untouched.
                        result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                    }

                    if (result.isSuccess) {
                        // getInt throws if error_code is absent, and the catch then sets errorCode
                        // to -1.
                        errorCode = contentJSONObject.getInt("error_code")
                        errorMsg = contentJSONObject.optString("error_msg")

                        if (isSuccess) {
                            usePgs = contentJSONObject.optBoolean("use_pgs", false)
                            maxRetryPgs = contentJSONObject.optInt("maxretrypgs", 1)
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] $e"
            }
        }
    }
}
