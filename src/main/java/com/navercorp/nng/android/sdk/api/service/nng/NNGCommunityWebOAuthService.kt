/*
 * Declares one GET over HTTPS on the NNG_API domain. It returns a WebViewCall instead of an
 * ApiCaller, and the caller's redirectUrl is sent as a query parameter.
 */
package com.navercorp.nng.android.sdk.api.service.nng

import com.navercorp.nng.android.core.api.entity.WebViewCall
import retrofit2.http.GET
import retrofit2.http.Query
import unnamed.ApiDomain
import unnamed.HttpRequest
import unnamed.UrlScheme

object NNGCommunityWebOAuthService : HttpRequest {
    override val scheme: UrlScheme = UrlScheme.HTTPS
    override val domain: ApiDomain = ApiDomain.NNG_API
    override val apiClass: Class<ApiService> = ApiService::class.java

    interface ApiService {
        @GET("/nng_main/nng_main/sdk/web/auth")
        fun getAuthorizedUrl(
            @Query("redirectUrl") redirectUrl: String
        ): WebViewCall
    }
}
