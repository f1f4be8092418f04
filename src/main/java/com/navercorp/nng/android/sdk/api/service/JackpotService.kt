/*
 * Binds a Retrofit interface to HTTPS and the JACKPOT domain through the HttpRequest properties.
 * Its one call POSTs a JackpotBody and returns an ApiCaller of JackpotResponse.
 */
package com.navercorp.nng.android.sdk.api.service

import com.navercorp.nng.android.core.api.entity.JackpotBody
import com.navercorp.nng.android.core.api.entity.JackpotResponse
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import unnamed.ApiCaller
import unnamed.ApiDomain
import unnamed.HttpRequest
import unnamed.UrlScheme

object JackpotService : HttpRequest {
    override val scheme: UrlScheme = UrlScheme.HTTPS
    override val domain: ApiDomain = ApiDomain.JACKPOT
    override val apiClass: Class<ApiService> = ApiService::class.java

    interface ApiService {
        /**
         * apiMode is inserted with encoded = true, so it goes into the path unescaped and may add
         * segments. For example, "abc" gives /jackpotlogabc/v1/logs.
         */
        @POST("/jackpotlog{apiMode}/v1/logs")
        fun sendLog(
            @Path("apiMode", encoded = true)
            apiMode: String,
            @Body invokedClass: JackpotBody
        ): ApiCaller<JackpotResponse>
    }
}
