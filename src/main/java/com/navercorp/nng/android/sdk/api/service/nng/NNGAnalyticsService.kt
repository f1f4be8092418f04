/*
 * Binds one Retrofit POST to HTTPS and the ANALYTICS domain. It sends a JackpotBody, and its
 * result is typed Void?, so no response payload is modelled.
 */
package com.navercorp.nng.android.sdk.api.service.nng

import com.navercorp.nng.android.core.api.entity.JackpotBody
import retrofit2.http.Body
import retrofit2.http.POST
import unnamed.ApiCaller
import unnamed.ApiDomain
import unnamed.HttpRequest
import unnamed.UrlScheme

object NNGAnalyticsService : HttpRequest {
    override val scheme: UrlScheme = UrlScheme.HTTPS
    override val domain = ApiDomain.ANALYTICS
    override val apiClass: Class<ApiService> = ApiService::class.java

    interface ApiService {
        @POST("/g/v1/nng")
        fun postLog(@Body log: JackpotBody): ApiCaller<Void?>
    }
}
