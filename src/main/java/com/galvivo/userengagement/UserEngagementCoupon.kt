/*
 * Sends a consume request for one coupon code and reports the outcome to an optional listener
 * through onConsumeResponse. A failed request gives the listener an error ResultAPI with the
 * NetworkError code. Otherwise the response's own code and message are passed on with a default
 * ResultAPI.
 */
package com.galvivo.userengagement

import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.userengagement.ConsumeCoupon

class UserEngagementCoupon(private val couponCode: String, private val listener: CouponListener?) {

    fun consume(additionalInfo: String = "") {
        UserEngagementNetwork.consumeCoupon(couponCode, additionalInfo, ::onConsumeResponse)
    }

    interface CouponListener {
        fun onCouponConsume(result: ResultAPI, resultCode: Int, resultMessage: String)
    }

    /**
     * Numeric result codes grouped by hundreds; in this class only NetworkError's value is
     * referenced.
     */
    enum class CouponConsumeResult(val value: Int) {
        Success(100),

        InvalidParameter(200),
        HashError(201),
        AccountLimit(202),
        GroupLimit(203),
        MissingAppID(204),
        InvalidCoupon(205),

        CouponLength(300),
        NoMatching(301),
        Unregistered(302),
        Using(303),
        Used(304),
        QuantitiesExcess(305),
        Expiration(306),
        AUSystemError(307),
        ExistingUserOnly(308),
        NewbieOnly(309),
        TargetNotFound(310),
        DiscontinuedCoupon(311),
        ExpiredCoupon(312),

        AllPaymentFailed(400),
        SomePaymentFailed(401),

        DBError(500),
        NetworkError(501)
    }

    enum class PlatformType(val value: String) {
        NONE(""),
        K("k"),
        H("h")
    }

    private fun onConsumeResponse(response: ConsumeCoupon) {
        // With a null listener, neither branch does anything beyond the failure log.
        if (response.response.result.isFailure) {
            LoggerImpl.w("[Coupon::consume] request failed")
            listener?.onCouponConsume(ResultAPI(
                    -5,
                    ResultAPI.Code.UserEngagementResponseFail,
                    "request failed : $response"
            ), CouponConsumeResult.NetworkError.value, "Network error")
        } else {
            // The server's code and message are forwarded unchanged, without mapping to
            // CouponConsumeResult.
            listener?.onCouponConsume(ResultAPI(), response.response.code, response.response.msg)
        }
    }
}
