package com.navercorp.nng.android.sdk.api.service.nng

import com.navercorp.nng.android.sdk.api.entity.community.GameIdParam
import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge
import com.navercorp.nng.android.sdk.api.entity.community.SimpleUser
import unnamed.ApiCaller
import unnamed.ApiDomain
import unnamed.BodyParam
import unnamed.HttpMethod
import unnamed.HttpRequest
import unnamed.PathParam
import unnamed.PostMethod
import unnamed.UrlScheme

object NNGProfileService : HttpRequest {
    override val scheme: UrlScheme = UrlScheme.HTTPS
    override val domain: ApiDomain = ApiDomain.NNG_API
    override val apiClass: Class<ApiService> = ApiService::class.java

    interface ApiService {
        /**
         * The reply is ApiCaller<Void>, so no body is parsed.
         */
        @PostMethod("/nng_main_sdk/nng_naver_sdk/sdk/v1/lounges/{loungeId}/gameUsers")
        fun postGameUser(
            @PathParam("loungeId") loungeId: String,
            @BodyParam idParam: GameIdParam
        ): ApiCaller<Void>

        /**
         * GET and POST share this path. Only the method separates reading the user (SimpleUser)
         * from posting, which returns a SimpleLounge.
         */
        @HttpMethod("/nng_main_sdk/nng_naver_sdk/sdk/v1/member/lounges/{loungeId}/me")
        fun getLoungeUser(
            @PathParam("loungeId") loungeId: String
        ): ApiCaller<SimpleUser>

        @PostMethod("/nng_main_sdk/nng_naver_sdk/sdk/v1/member/lounges/{loungeId}/me")
        fun postLoungeUser(
            @PathParam("loungeId") loungeId: String
        ): ApiCaller<SimpleLounge>
    }
}
