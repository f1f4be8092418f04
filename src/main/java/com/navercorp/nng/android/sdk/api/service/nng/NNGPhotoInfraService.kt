/*
 * Declares two photo calls over HTTPS on the NNG_API domain under the nng_naver_sdk path. One
 * fetches an upload session key. The other is a multipart upload that returns a list of
 * PhotoUploadResponse.
 */
package com.navercorp.nng.android.sdk.api.service.nng

import com.navercorp.nng.android.sdk.api.entity.photo.PhotoUploadResponse
import com.navercorp.nng.android.sdk.api.entity.photo.UploadSessionKeyResponse
import okhttp3.MultipartBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import unnamed.ApiCaller
import unnamed.ApiDomain
import unnamed.HttpRequest
import unnamed.UrlScheme

object NNGPhotoInfraService : HttpRequest {
    override val scheme: UrlScheme = UrlScheme.HTTPS
    override val domain: ApiDomain = ApiDomain.NNG_API
    override val apiClass: Class<ApiService> = ApiService::class.java

    interface ApiService {
        @Multipart
        @POST("/nng_main_sdk/nng_naver_sdk/nng_main/v1/remote/photo/upload")
        fun uploadFile(
            @Part serviceNamePart: MultipartBody.Part,
        ): ApiCaller<List<PhotoUploadResponse>>

        /**
         * Takes no arguments; the result type is UploadSessionKeyResponse.
         */
        @GET("/nng_main_sdk/nng_naver_sdk/nng_main/v1/remote/photo/uploadToken")
        fun uploadToken(): ApiCaller<UploadSessionKeyResponse>
    }
}
