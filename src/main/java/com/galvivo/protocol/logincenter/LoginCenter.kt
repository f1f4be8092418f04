/*
 * Defines the shared request and response layer for the login-center calls. Each request gets
 * common JSON fields, a Timestamp header in whole seconds, a Hash header (SHA-1 hex of the plain
 * JSON) and an AES-128 encrypted, Base64-encoded body keyed from that timestamp. Responses reverse
 * these steps: they read the timestamp and hash headers, decrypt the content, compare the hash,
 * and then parse errno, error and the block details. Subclasses set the URL before calling
 * toCoreRequest, and they build their typed response inside toResponse.
 */
package com.galvivo.protocol.logincenter

import com.galvivo.core.Crypto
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

/**
 * 登录中心 协议公共类
 */
open class LoginCenter : ProtocolRequest() {
    /**
     * These fields are sent by every login-center call; subclass init blocks run after this one
     * and add their own keys.
     */
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_timezone)
    }

    /**
     * Subclasses set coreRequest.url first and then call this method, so the body is built, hashed
     * and encrypted here before the parent finishes the request.
     */
    override fun toCoreRequest(): Request {
        // --- 协议定制 ↓ ---
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()
        // Whole seconds as a decimal string, e.g. 1234567 ms gives "1234"; the same string goes
        // into the header and into the key, so the receiver can derive the same key.
        val ts = (System.currentTimeMillis() / 1000).toString()
        coreRequest.header.put("Timestamp", ts)
        // Hash
        Crypto.sha1(coreRequest.body)?.let { StringUtil.toHexString(it) }?.let {
            coreRequest.header.put("Hash", it)
        }
        // AES128 Encryption
        val aesKey = Crypto.sha1(ts.toByteArray())?.let { StringUtil.toHexString(it) }?.substring(0, 16)?.toByteArray()
        // The key is the first 16 hex characters of SHA-1 of the timestamp string, giving 16 bytes
        // for AES-128; the Base64 ciphertext replaces the body only when encrypt returns a value.
        Crypto.encrypt(Crypto.CryptoType.AES128, aesKey, coreRequest.body)?.let { StringUtil.toBase64Encode(it) }?.let {
            coreRequest.body = it
        }
        // --- 协议定制 ↑ ---

        return super.toCoreRequest()
    }

    /**
     * Does nothing here; each subclass calls it and then builds its own response object from
     * coreResponse.
     */
    override fun toResponse(coreResponse: Response) {
    }

    /**
     * 登录中心 响应对象基类
     * 自动完成解密并解析成JSONObject
     */
    open class LoginCenterResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * Stays -1 until parsed, and is set back to -1 whenever a step in init throws, which makes
         * isSuccess false.
         */
        var errno: Int = -1
        var error: String = ""
        /**
         * The block_ fields are filled only when errno is 2000 and the content holds a block
         * object.
         */
        var block_title: String = ""
        var block_message: String = ""
        var block_html_message: String = ""
        var block_button: String = ""
        var block_action: Int = -1
        var block_customerButton: String = ""
        var block_customerLink: String = ""

        init {
            try {
                if (coreResponse.isSuccess) {
                    // --- 协议定制 ↓ ---
                    result.let {
                        // AES Decryption
                        val respTimestamp = coreResponse.header["Timestamp"]?.takeIf { t -> t.isNotBlank() }
                            ?: coreResponse.header["timestamp"]
                        // As with the timestamp above, the capitalized header is used unless it is
                        // missing or blank, in which case the lowercase name is tried.
                        val respHash = coreResponse.header["Hash"]?.takeIf { t -> t.isNotBlank() }
                            ?: coreResponse.header["hash"]
                        // Same derivation as the request key, so the server's timestamp yields the
                        // matching 16-byte AES key.
                        val aesKey = Crypto.sha1(respTimestamp?.toByteArray())
                            ?.let { h -> StringUtil.toHexString(h) }
                            ?.substring(0, 16)
                            ?.toByteArray()
                        val decryptedData = Crypto.decrypt(
                            Crypto.CryptoType.AES128,
                            aesKey,
                            this@LoginCenterResponse.content?.let { c -> StringUtil.toBase64Decode(c) }
                        )
                        // A failed decrypt, or a Hash header that differs from the SHA-1 hex of
                        // the decrypted bytes, clears the content and marks the result
                        // DecryptionFailed, which skips the JSON parsing below.
                        if (decryptedData == null ||
                            respHash != Crypto.sha1(decryptedData)?.let { h -> StringUtil.toHexString(h) }
                        ) {
                            contentString = ""
                            result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                        } else {
                            contentString = String(decryptedData)
                        }
                        // JSON Parsing
                        if (result.isSuccess) {
                            // getInt throws when errno is missing or not a number; the catch then
                            // leaves errno at -1.
                            errno = contentJSONObject.getInt("errno")
                            error = contentJSONObject.optString("error")
                            // 指定错误码处理
                            when (errno) {
                                // A reply with errno 2000 is not a success, but its block object
                                // is copied out; a missing action keeps -1.
                                2000 -> {
                                    this@LoginCenterResponse.contentJSONObject.optJSONObject("block")?.let {
                                        block_title = it.optString("title")
                                        block_message = it.optString("message")
                                        block_html_message = it.optString("html_message")
                                        block_button = it.optString("button")
                                        block_action = it.optInt("action", -1)
                                        block_customerButton = it.optString("customerButton")
                                        block_customerLink = it.optString("customerLink")
                                    }
                                }
                            }
                        }
                    }
                    // --- 协议定制 ↑ ---
                }
            } catch (e: Exception) {
                // Any failure is only logged; the response then reports errno -1 with the
                // exception text in error.
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errno = -1
                error = "[Exception] $e"
            }
        }

        /** 是否请求成功 **/
        override val isSuccess: Boolean
            get() = errno == 0 || errno == 2300
    }
}
