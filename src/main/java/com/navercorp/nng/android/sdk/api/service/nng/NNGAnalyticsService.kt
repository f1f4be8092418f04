package com.navercorp.nng.android.sdk.api.service.nng

import com.navercorp.nng.android.core.api.entity.JackpotBody
import unnamed.ApiCaller
import unnamed.ApiDomain
import unnamed.BodyParam
import unnamed.HttpRequest
import unnamed.PostMethod
import unnamed.UrlScheme

object NNGAnalyticsService : HttpRequest {
    override val scheme: UrlScheme = UrlScheme.HTTPS
    override val domain = ApiDomain.ANALYTICS
    override val apiClass: Class<ApiService> = ApiService::class.java

    interface ApiService {
        /**
         * Posts the same JackpotBody type as JackpotService, but to the ANALYTICS domain. The
         * reply is typed Void?, so no body is parsed.
         */
        @PostMethod("/g/v1/nng")
        fun postLog(@BodyParam log: JackpotBody): ApiCaller<Void?>
    }
}
