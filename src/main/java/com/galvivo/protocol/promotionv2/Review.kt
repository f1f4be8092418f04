/*
 * Asks the promotion v2 review endpoint whether and how to show the review popup. toCoreRequest
 * sets the review URL, and PromotionV2 then writes the JSON body. toResponse wraps the answer in a
 * ReviewResponse, which reads its fields only when result_code is 200, so response can be read
 * only after toResponse has run.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

/**
 * The review popup: whether to show it (state 1), the Hive or custom form, its labels and the
 * store link.
 */
class Review : PromotionV2() {
    /**
     * Reading this before toResponse throws UninitializedPropertyAccessException.
     */
    lateinit var response: ReviewResponse
        private set

    /**
     * The URL is set before calling up, so the request that PromotionV2 finishes carries it.
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.review
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ReviewResponse(coreResponse)
    }

    class ReviewResponse(coreResponse: Response) : PromotionV2Response(coreResponse) {
        /** Keys inside "label", also sent back as the chosen button. */
        val keyOk = "ok"
        val keyNo = "no"
        val keyNext = "next"

        var state = 0
        var useCustomReview = 0
        var url = ""
        var market = ""
        var labelTitle = ""
        var labelMsg = ""
        var labelOk = ""
        var labelNo = ""
        var labelNext = ""
        var customReview: CustomReview? = null

        init {
            // The parent's init has already run, so this isSuccess sees result_code. A 500 or a
            // missing code keeps state 0 and every string empty.
            if (isSuccess) {
                state = contentJSONObject.optInt("state")
                useCustomReview = contentJSONObject.optInt("use_custom_review")
                url = contentJSONObject.optString("url")
                market = contentJSONObject.optString("market")
                contentJSONObject.optJSONObject("label")?.let {
                    labelTitle = it.optString("title")
                    labelMsg = it.optString("msg")
                    // A button label missing from "label" falls back to its key. For example, no
                    // "ok" gives labelOk = "ok".
                    labelOk = it.optString(keyOk, keyOk)
                    labelNo = it.optString(keyNo, keyNo)
                    labelNext = it.optString(keyNext, keyNext)
                }
                customReview = contentJSONObject.optJSONObject("custom_review")?.let { CustomReview(it) }
            }
        }

        class CustomReview(json: JSONObject) {
            val title: String = json.optString("title")
            val msg: String = json.optString("msg")
            val portImage: String = json.optString("port_image")
            val landImage: String = json.optString("land_image")
            val imageAlignmentRight: Int = json.optInt("image_alignment_right")
            val customButtonType: String = json.optString("custom_button_type")
            val customButtonMsg: String = json.optString("custom_button_msg")
            val customButtonUrl: String = json.optString("custom_button_url")
            val reviewButtonMsg: String = json.optString("review_button_msg")
            /**
             * Unlike the other fields, an absent or empty URL here becomes null.
             */
            val reviewButtonUrl: String? = json.optString("review_button_url").ifEmpty { null }
        }
    }
}
