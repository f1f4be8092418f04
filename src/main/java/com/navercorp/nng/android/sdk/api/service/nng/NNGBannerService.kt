/*
 * Declares two GET calls over HTTPS on the NNG_API domain. Both take a loungeId path segment and
 * return BannerResponse, and they differ only in the last path segment.
 */
package com.navercorp.nng.android.sdk.api.service.nng

import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import retrofit2.http.GET
import retrofit2.http.Path
import unnamed.ApiCaller
import unnamed.ApiDomain
import unnamed.HttpRequest
import unnamed.UrlScheme

object NNGBannerService : HttpRequest {
    override val scheme: UrlScheme = UrlScheme.HTTPS
    override val domain: ApiDomain = ApiDomain.NNG_API
    override val apiClass: Class<ApiService> = ApiService::class.java

    interface ApiService {
        @GET("/nng_main_sdk/nng_main_sdk/sdk/v2/lounges/{loungeId}/banners")
        fun getBanners(
            @Path("loungeId") loungeId: String
        ): ApiCaller<BannerResponse>

        /**
         * Same path shape and response model as getBanners, but it ends in downtime instead of
         * banners, so callers can read both results with one model.
         */
        @GET("/nng_main_sdk/nng_main_sdk/sdk/v2/lounges/{loungeId}/downtime")
        fun getSorryBanners(
            @Path("loungeId") loungeId: String
        ): ApiCaller<BannerResponse>
    }
}
