/*
 * Fetches agreement state along with the data behind agreement popups and policy review links.
 * Construction hands the app, device, mdn and agreement keys to jsonBody, and toCoreRequest sets
 * the getAgreement URL. toResponse builds GetAgreementResponse after the base handling. That
 * response reads the data object only when the provision result is successful, and it keeps
 * hive_country, the full agreement and maintenance arrays, and the review_url of a terms entry.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

/**
 * 동의 여부 확인 API
 *
 *
 * 동의 팝업 및 정책 버추얼 URL 가져오기 용도
 */
class GetAgreement : Provision() {
    lateinit var response: GetAgreementResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_is_exist_mdn)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_agreement)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.getAgreement
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetAgreementResponse(coreResponse)
    }

    /**
     * Declared open so AgreementDetermineBasePlayer can parse its reply into the same fields.
     */
    open class GetAgreementResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        var hiveCountry: String = ""
        var reviewUrl: String = ""
        var agreementJsonArray: JSONArray? = null
        var maintenanceInfoJsonArray: JSONArray? = null

        init {
            // A failed result skips parsing, leaving the empty-string and null defaults.
            if (isSuccess) {
                try {
                    contentJSONObject.optJSONObject("data")?.apply {
                        hiveCountry = optString("hive_country")

                        this.optJSONArray("agreement")?.let { agreementJAry ->
                            agreementJsonArray = agreementJAry
                            // Every entry is scanned, and a later terms entry with a non-blank
                            // review_url overwrites an earlier one. For example, two terms entries
                            // with URLs a then b leave reviewUrl as b.
                            for (i in 0 until agreementJAry.length()) {
                                agreementJAry.optJSONObject(i)?.let { agreementJObj ->
                                    val type = agreementJObj.optString("type")
                                    val review_url = agreementJObj.optString("review_url")

                                    if (type == "terms") {
                                        if (review_url.isNotBlank()) {
                                            // The label is needed because inside apply, this
                                            // refers to the data JSONObject, not to the response.
                                            this@GetAgreementResponse.reviewUrl = review_url
                                        }
                                    }
                                }
                            }
                        }

                        this.optJSONArray("maintenance")?.let {
                            maintenanceInfoJsonArray = it
                        }
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // On a parse error the result is forced to -1 with the exception text, but
                    // fields set before the error keep their values.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
