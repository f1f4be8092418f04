/*
 * Wraps protocol requests in a signed, AES-128 encrypted exchange and checks and decrypts the
 * replies. toCoreRequest serializes jsonBody, signs the plaintext with its SHA-256, derives a key
 * from a fresh timestamp and replaces the body with Base64 ciphertext. AuthV4Response derives the
 * same kind of key from the reply's timestamp header, decrypts the Base64 content and accepts it
 * only if its SHA-256 matches the signature header. Subclasses fill jsonBody and the URL before
 * calling super.toCoreRequest, and build their own response types after calling super.toResponse.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.Configuration
import com.galvivo.core.Crypto
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.core.StringUtil
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import java.util.Locale

open class AuthV4 : ProtocolRequest() {

    open class AuthV4Response(coreResponse:Response):ProtocolResponse(coreResponse) {

        var resultCode = -1

        var resultMsg = ""

        /**
         * Only result codes 0, 2100 and 2300 count as success; the default -1, also set on any
         * parsing exception, does not.
         */
        override val isSuccess: Boolean
            get() = resultCode == 0 || resultCode == 2100
                || resultCode == 2300

        /**
         * Caches the outcome of setBlacklistData so a successful parse is done only once per
         * response.
         */
        private var isSetBlacklistData = false

        var blockTitle = ""
        var blockMsg = ""
        var blockHtmlMsg = ""
        var blockUrl = ""
        /**
         * Defaults 2 and -1 match the fallbacks used when the reply omits block_category_action or
         * remaining_time.
         */
        var blockAction = 2
        var remainingTime = -1
        var remainingTimeMsg =""
        var blockButton = ""
        var blockCustomerButton = ""
        var blockCustomerLink = ""

        fun setBlacklistData():Boolean {
            if(isSetBlacklistData)
                return true

            // With no "data" object, or a JSON null there, the block fields keep their defaults
            // and false is returned.
            if(contentJSONObject.isNull("data")) {
                isSetBlacklistData = false
                return false
            }

            try {
                val jsonObject = contentJSONObject.getJSONObject("data")

                blockTitle = jsonObject.optString("block_category_title")
                blockMsg = jsonObject.optString("block_msg")
                blockHtmlMsg = jsonObject.optString("block_html_msg")
                blockUrl = jsonObject.optString("block_category_url")
                blockAction = jsonObject.optInt("block_category_action", 2)
                remainingTime = jsonObject.optInt("remaining_time", -1)
                remainingTimeMsg = jsonObject.optString("remaining_time_msg", "")

                blockButton = jsonObject.optString("block_button")
                blockCustomerButton = jsonObject.optString("customerButton")
                blockCustomerLink = jsonObject.optString("customerLink")

                // 차단 유저의 block_button 값이 없는 경우, default로 Ok를 노출되도록 로컬에서 처리
                if(blockButton.isBlank()) {
                    // The platform's localized OK label is upper-cased with Locale.US, so a label
                    // "Ok" becomes "OK"; a blank label falls back to the literal "OK".
                    blockButton = HiveCoreInitializer.initContext.resources.getString(android.R.string.ok).let {
                        when {
                            it.isBlank() -> "OK"
                            else -> it.uppercase(Locale.US)
                        }
                    }
                }

                // block_msg의 줄바꿈을 <br>로 치환
                if(blockMsg.isBlank()) {
                    blockMsg = jsonObject.optString("block_msg")
                    blockMsg = blockMsg.replace("\n", "<br>")
                }

                isSetBlacklistData = true
                return true
            } catch (e:Exception) {
                Logger.protocolLog("invalid blacklist data: ${e}", Logger.LogType.Warning)
                isSetBlacklistData = false
                return true
            }
        }

        init {
            try {
                when {
                    coreResponse.isSuccess -> {
                        // Uppercase header names are preferred; the lowercase name is used when
                        // the uppercase one is missing or blank.
                        val timeStamp = when {
                            coreResponse.header["TIMESTAMP"]?.isNotBlank() == true -> coreResponse.header["TIMESTAMP"]
                            else -> coreResponse.header["timestamp"]
                        }
                        val sign = when {
                            coreResponse.header["SIGNATURE"]?.isNotBlank() == true -> coreResponse.header["SIGNATURE"]
                            else -> coreResponse.header["signature"]
                        }


                        val bytesPrivateKey = timeStamp?.toByteArray()
                        val sha256PrivateKey = Crypto.sha256(bytesPrivateKey)
                        // Key derivation mirrors toCoreRequest: the timestamp's SHA-256 in hex,
                        // cut to its first 16 characters, gives 16 bytes for AES-128.
                        val bytesPrivateKey1 = sha256PrivateKey?.let{ StringUtil.toHexString(it)?.substring(0, 16) }?.toByteArray()

                        // 여기에 복호화 처리를 위하여 base64 decode
                        val bytesContent = content?.let { StringUtil.toBase64Decode(it) }

                        val cryptedData = Crypto.decrypt(Crypto.CryptoType.AES128, bytesPrivateKey1, bytesContent)
                        when {
                            // The decrypted bytes are accepted only when the hex SHA-256 of the
                            // plaintext equals the signature header; a null decrypt or a mismatch
                            // empties contentString and marks the result DecryptionFailed.
                            cryptedData != null && (Crypto.sha256(cryptedData)?.let { StringUtil.toHexString(it) }) == sign -> contentString = String(cryptedData)
                            else -> {
                                contentString = ""
                                result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                            }
                        }

                        // 검증완료
                        if(result.isSuccess) {
                            // getInt throws when result_code is missing or not a number, which the
                            // catch below turns into resultCode -1.
                            resultCode = contentJSONObject.getInt("result_code")
                            resultMsg = contentJSONObject.optString("result_msg")
                        }
                    }
                }
            } catch(e:Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] ${e}"
            }
        }
    }

    internal override fun toCoreRequest():Request {

        jsonBody.putCI()
        with (jsonBody) {
            put(HiveKeys.KEY_hive_theme, Configuration.getHiveTheme().lowerCaseValue)
        }

        // The plaintext body is stored first because the signature below is computed over it,
        // before encryption replaces it.
        coreRequest.body = jsonBody.toString().toByteArray()

        // Seconds since the epoch, e.g. 12345678 ms gives "12345"; the same string is sent as
        // TIMESTAMP and is the input for the key.
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        coreRequest.header["TIMESTAMP"] = timestamp

        val sha256_cp_helper = Crypto.sha256(coreRequest.body)
        val hex_sha256_cp_helper = sha256_cp_helper?.let{ StringUtil.toHexString(it) }

        hex_sha256_cp_helper?.let {
            coreRequest.header["SIGNATURE"] = hex_sha256_cp_helper
        }

        coreRequest.header["ISCRYPT"] = "1"
        val bytes_cp_helper = (timestamp.toByteArray())
        val sha256_cp_helper_factor = Crypto.sha256(bytes_cp_helper)
        val hex_sha256_cp_helper_factor = sha256_cp_helper_factor?.let { StringUtil.toHexString(it) }
        val post_cp_helper_factor = hex_sha256_cp_helper_factor?.substring(0, 16)?.toByteArray()
        val post_cp_AES128_result = Crypto.encrypt(Crypto.CryptoType.AES128, post_cp_helper_factor, coreRequest.body)
        var post_cp_AES128 = post_cp_AES128_result?.let { StringUtil.toBase64Encode(it) }
        post_cp_AES128?.let {
            coreRequest.body = it
        }

        return super.toCoreRequest()
    }

    /**
     * Left empty here; subclasses call it through super and then create their own response.
     */
    internal override fun toResponse(coreResponse:Response) {}
}
