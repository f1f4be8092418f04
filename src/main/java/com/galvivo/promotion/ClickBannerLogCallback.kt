/*
 * Runs after a banner click log request and then opens the banner's target. Transport failures and
 * non-200 result codes are only logged. Otherwise it builds the link from the banner detail
 * captured at construction, splits it into a Scheme and hands that to PromotionImpl on the main
 * thread.
 */
package com.galvivo.promotion

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.core.Scheme
import com.galvivo.protocol.promotionv2.NewsLogClickBanner
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.PromotionView

/**
 * @brief 프로모션 이미지 배너 터치 될 때 쓰이는 함수
 */
class ClickBannerLogCallback(private val webViewInfo: PromotionView.WebViewInfo) : (NewsLogClickBanner) -> Unit {
    override fun invoke(param: NewsLogClickBanner) {
        when {
            !param.response.isSuccess -> {
                LoggerImpl.wL("[Promotion::newsLogClick] request failed : ${param.response}")
            }
            param.response.resultCode != 200 -> {
                LoggerImpl.wL("[Promotion::newsLogClick] response failed : ${param.response}")
            }
            else -> {
                // A non-blank interworkUrl is used as is. Otherwise bannerLink is used, with cid
                // and tid appended when tail is non-blank; for example, link "x?a=1", id 5 and
                // tail "t" give "x?a=1&cid=5&tid=t".
                val link = if (webViewInfo.bannerDetail?.interworkUrl.isNullOrBlank()) {
                    StringBuilder().apply {
                        append(webViewInfo.bannerDetail?.bannerLink)
                        if (param.response.tail.isNotBlank()) {
                            append("&cid=")
                            append(param.response.id)
                            append("&tid=")
                            append(param.response.tail)
                        }
                    }.toString()
                } else {
                    webViewInfo.bannerDetail?.interworkUrl
                }

                val uri: Uri = Uri.parse(link)
                val paramKeys = mutableMapOf<String, String>()
                uri.queryParameterNames?.forEach {
                    try {
                        // Each query name keeps a single value. A name whose lookup throws is
                        // printed and left out of the map.
                        paramKeys[it] = uri.getQueryParameter(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                val scheme = Scheme(uri.scheme, uri.host, uri.path, paramKeys, uri.toString())
                val handler = Handler(Looper.getMainLooper())
                // Posting to the main looper runs scheme processing on the UI thread, whatever
                // thread delivered the response.
                handler.post {
                    PromotionImpl.processPromotionScheme(scheme)
                }
            }
        }
    }
}
