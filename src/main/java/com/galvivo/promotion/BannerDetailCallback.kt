/*
 * Handles the reply to a banner detail request. A failed response is only logged. A successful one
 * passes its image list to PromotionImpl for disk caching and logging. It then records how often
 * each listed pid has been opened, reading the counts from PromotionDialog and saving them as one
 * JSON array string under PromotionKeys.PID_OPEN_INFO.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.Init
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import org.json.JSONArray
import org.json.JSONObject

/**
 * @brief bannerDetail 불러오는 함수
 */
object BannerDetailCallback : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(init: Init, type: Int, info: ArrayList<PromotionNetwork.WebViewInfo>) {
        when {
            init.response.isFailure -> {
                LoggerImpl.w("[Promotion::initialize] promotion banner detail request failed : ${init.response}")
            }
            else -> {
                LoggerImpl.i("[Promotion::initialize] promotion banner detail success")

                init.response.imageList?.let {
                    PromotionImpl.loadImageOnDiskCacheAndSendLog(it)
                }

                // pid Count 배열 저장
                init.response.activateCrossPidList?.let { arr ->
                    val result = JSONArray()

                    for (i in 0 until arr.length()) {
                        val pid = arr.optString(i)
                        // Empty pid strings are skipped, so no stored item has a blank pid.
                        if (0 < pid.length) {
                            val count = PromotionDialog.getPidOpenCountString(pid)
                            try {
                                val item = JSONObject()
                                item.put("pid", pid)
                                // A pid with no recorded count is stored with count "0", for
                                // example {"pid":"p1","count":"0"}.
                                item.put("count", count.ifEmpty { "0" })
                                result.put(item)
                            } catch (e: Exception) {
                            }
                        }
                    }

                    // The array replaces any earlier value, even when it is empty, and
                    // writeProperties follows setValue so the new value is saved.
                    Property.INSTANCE.setValue(PromotionKeys.PID_OPEN_INFO, result.toString())
                    Property.INSTANCE.writeProperties()
                }

            }
        }
    }
}
