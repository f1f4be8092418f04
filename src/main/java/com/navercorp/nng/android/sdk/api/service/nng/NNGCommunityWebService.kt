/*
 * Declares three GET calls over HTTPS on the NNG_WEB domain, not NNG_API. Each returns a
 * WebViewCall. One uses a fixed path, and the other two build the path from a loungeId and a
 * feedId.
 */
package com.navercorp.nng.android.sdk.api.service.nng

import com.navercorp.nng.android.core.api.entity.WebViewCall
import retrofit2.http.GET
import retrofit2.http.Path
import unnamed.ApiDomain
import unnamed.HttpRequest
import unnamed.UrlScheme

object NNGCommunityWebService : HttpRequest {
    override val scheme: UrlScheme = UrlScheme.HTTPS
    override val domain: ApiDomain = ApiDomain.NNG_WEB
    override val apiClass: Class<ApiService> = ApiService::class.java

    interface ApiService {
        @GET("/sdkDetail")
        fun getRequestAuthUrl(): WebViewCall

        /**
         * getOauthUrl and getArticleUrl take the same arguments and differ only in their path. For
         * example, lounge x and feed 5 give /sdk_lounge/x/board/detail/5 here and
         * /inapp_lounge/x/now/5 below.
         */
        @GET("/sdk_lounge/{loungeId}/board/detail/{feedId}")
        fun getOauthUrl(
            @Path("loungeId") loungeId: String,
            @Path("feedId") feedId: Long
        ): WebViewCall

        @GET("/inapp_lounge/{loungeId}/now/{feedId}")
        fun getArticleUrl(
            @Path("loungeId") loungeId: String,
            @Path("feedId") feedId: Long
        ): WebViewCall
    }
}
