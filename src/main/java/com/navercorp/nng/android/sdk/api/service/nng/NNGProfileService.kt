/*
 * Declares lounge-member calls over HTTPS on the NNG_API domain, all under the nng_naver_sdk path.
 * They post a game user id and read or post the caller's own lounge profile. Every call takes the
 * loungeId as a path segment.
 */
package com.navercorp.nng.android.sdk.api.service.nng

import com.navercorp.nng.android.sdk.api.entity.community.GameIdParam
import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge
import com.navercorp.nng.android.sdk.api.entity.community.SimpleUser
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import unnamed.ApiCaller
import unnamed.ApiDomain
import unnamed.HttpRequest
import unnamed.UrlScheme

object NNGProfileService : HttpRequest {
    override val scheme: UrlScheme = UrlScheme.HTTPS
    override val domain: ApiDomain = ApiDomain.NNG_API
    override val apiClass: Class<ApiService> = ApiService::class.java

    interface ApiService {
        /**
         * The GameIdParam is sent as the JSON body. The result is typed Void, so no response
         * payload is modelled.
         */
        @POST("/nng_main_sdk/nng_naver_sdk/sdk/v1/lounges/{loungeId}/gameUsers")
        fun postGameUser(
            @Path("loungeId") loungeId: String,
            @Body idParam: GameIdParam
        ): ApiCaller<Void>

        @GET("/nng_main_sdk/nng_naver_sdk/sdk/v1/member/lounges/{loungeId}/me")
        fun getLoungeUser(
            @Path("loungeId") loungeId: String
        ): ApiCaller<SimpleUser>

        /**
         * Same path as getLoungeUser but uses POST with no body, and it returns a SimpleLounge
         * instead of a SimpleUser.
         */
        @POST("/nng_main_sdk/nng_naver_sdk/sdk/v1/member/lounges/{loungeId}/me")
        fun postLoungeUser(
            @Path("loungeId") loungeId: String
        ): ApiCaller<SimpleLounge>
    }
}
