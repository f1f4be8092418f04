/*
 * Turns a completed UaSenderInfo response into an AppInvitationSenderInfo and passes both to the
 * wrapped callback. A successful response with a "result" object yields its result_code plus
 * sender_vid, and one without it yields only result_code. A parse failure and a failed response
 * both report a result code of -1.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.UaSenderInfo
import com.galvivo.Promotion
import com.galvivo.logger.LoggerImpl

internal class UaSenderInfoCallback(private val callback: (UaSenderInfo, Promotion.AppInvitationSenderInfo) -> Unit) :
    (UaSenderInfo) -> Unit {
    override fun invoke(it: UaSenderInfo) {
        if (it.response.isSuccess) {

            val data =
                try {
                    // Both branches read result_code from the top level, but sender_vid is read
                    // only when "result" exists. Any exception while reading lands in the catch
                    // below.
                    if (it.response.contentJSONObject.has("result")) {
                        val result = it.response.contentJSONObject.getInt("result_code")
                        val vid = it.response.contentJSONObject.getJSONObject("result").getString("sender_vid")
                        Promotion.AppInvitationSenderInfo(result, vid)
                    } else {
                        val result = it.response.contentJSONObject.getInt("result_code")
                        Promotion.AppInvitationSenderInfo(result)
                    }

                } catch (e: Exception) {
                    LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] uaSenderInfo Exception: $e")
                    Promotion.AppInvitationSenderInfo(-1)
                }
            callback.invoke(it, data)

        } else {
            callback.invoke(it, Promotion.AppInvitationSenderInfo(-1))
        }
    }
}
