/*
 * Builds AppInvitationData from the JSON content text of a UaUser response and hands both to the
 * wrapped callback. The data argument is null when the response failed or when building
 * AppInvitationData threw; in the second case the exception is also printed and logged.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.UaUser
import com.galvivo.Promotion
import com.galvivo.logger.LoggerImpl

internal class UaUserCallback(private val callback: (UaUser, Promotion.AppInvitationData?) -> Unit) :
    (UaUser) -> Unit {
    override fun invoke(it: UaUser) {
        if (it.response.isSuccess) {
            val data = try {
                Promotion.AppInvitationData(it.response.contentJSONObject.toString())
            } catch (e: Exception) {
                e.printStackTrace()
                LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] uaUser Exception: $e")
                null
            }
            callback.invoke(it, data)
        } else {
            callback.invoke(it, null)
        }
    }
}
