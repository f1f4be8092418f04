/*
 * Builds the adult-check request and turns its reply into an AdultCheckResponse. The init block
 * lists the body keys. toCoreRequest sets the endpoint before the parent encodes and returns the
 * request. toResponse runs the parent hook and then wraps the core response. The result fields are
 * parsed only when the transport reported success, so a failed call leaves every field at its
 * default.
 */
package com.galvivo.protocol.adultconfirm

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import java.util.Locale

class AdultCheck : AdultConfirm() {
    init {
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_app_version_display)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_market_id)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_uid_sessionkey)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_vid_sessionkey)
        jsonBody.put(HiveKeys.KEY_vid_type)
        jsonBody.put(HiveKeys.KEY_world)
    }

    /**
     * The URL is assigned before delegating, so it is already in place on the Request that the
     * parent chain builds and returns.
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AdultConfirm.adultCheck
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AdultCheckResponse(coreResponse)
    }

    /**
     * Declared lateinit, so reading it before toResponse has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: AdultCheckResponse
        private set

    class AdultCheckResponse(coreResponse: Response) : AdultConfirmResponse(coreResponse) {
        /**
         * Stays -1 when the transport failed, when result_code is absent (optInt default) or when
         * parsing threw.
         */
        var adultCheckResultCode: Int = -1
        var adultCheckResult: String? = null
        var adultCheckResultMsg: String? = null
        var authUrl: String? = null
        var signature: String? = null
        var signatureResultCode: String? = null

        /**
         * Counts any code that was read as success. For example, result_code 0 and 500 both pass,
         * and only the -1 sentinel fails.
         */
        override val isSuccess: Boolean
            get() = adultCheckResultCode != -1

        /**
         * Upper-cases with Locale.US, so "y" or "n" also match. A null result, or any other text,
         * gives false.
         */
        val isSuccessYN: Boolean
            get() = when (adultCheckResult?.uppercase(Locale.US)) {
                "Y", "N" -> true
                else -> false
            }

        init {
            runCatching {
                if (coreResponse.isSuccess) {
                    adultCheckResult = contentJSONObject.optString("result")
                    adultCheckResultCode = contentJSONObject.optInt("result_code", -1)
                    adultCheckResultMsg = contentJSONObject.optString("result_msg")
                    authUrl = contentJSONObject.optString("auth_url")
                    signature = contentJSONObject.optString("signature")
                    signatureResultCode = contentJSONObject.optString("signature_result_code")
                }
            }.onFailure {
                Logger.protocolLog(it.toString(), Logger.LogType.Warning)
                // Sets the code back to -1 after a failure, so a value read before the exception
                // cannot make isSuccess true.
                adultCheckResult = null
                adultCheckResultCode = -1
                adultCheckResultMsg = "[Exception] $it"
            }
        }
    }
}
