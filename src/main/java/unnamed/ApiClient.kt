/*
 * Builds and caches the Retrofit services for the community hosts. create looks a service up in
 * serviceCache under a lock. On a miss it sets up the one shared OkHttpClient, whose interceptor
 * adds a bearer token, and builds the service with the host's base url, the banner or feed Gson
 * and CallAdapterFactory. The factory turns interface methods that return WebViewCall into a url
 * plus headers for a web view, and methods that return ApiCaller into a wrapper around the
 * Retrofit call.
 */
package unnamed

import com.navercorp.nng.android.core.api.entity.WebViewCall
import com.navercorp.nng.android.sdk.api.service.nng.NNGBannerService
import com.navercorp.nng.android.sdk.api.settings.NNGGson
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** Builds the community services: Retrofit over OkHttp, answering [ApiCaller] or [WebViewCall]. */
object ApiClient {
    /** Services built so far, one per service; cleared to build them again. */
    @JvmField
    val serviceCache = HashMap<HttpRequest, Any>()

    @JvmField
    val initializer = Initializer()

    class Initializer {
        var client: OkHttpClient? = null

        fun initialize() {
            // The client is built once; later calls reuse it, so every service shares the same
            // interceptor.
            if (client != null) return
            client = OkHttpClient.Builder().addInterceptor { chain ->
                val builder = chain.request().newBuilder()
                // The token is read on each request, not when the client is built, so a login or
                // logout takes effect without a rebuild; an empty or missing token sends no
                // header.
                TokenStore.getAccessToken()?.takeIf { it.isNotEmpty() }?.let { builder.header("Authorization", "Bearer $it") }
                chain.proceed(builder.build())
            }.build()
        }
    }

    @JvmStatic
    fun create(request: HttpRequest): Any = synchronized(serviceCache) {
        serviceCache.getOrPut(request) {
            initializer.initialize()
            // Only the banner service gets the banner Gson; every other service uses the feed
            // Gson.
            Retrofit.Builder()
                .baseUrl(request.domain.baseUrl(request.scheme))
                .client(initializer.client!!)
                .addCallAdapterFactory(CallAdapterFactory)
                .addConverterFactory(NNGConverterFactory(if (request === NNGBannerService) NNGGson.bannerGson else NNGGson.feedGson))
                .build()
                .create(request.apiClass)
        }
    }

    @JvmStatic
    fun createRetrofitService(request: HttpRequest): Any = create(request)

    private object CallAdapterFactory : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            val raw = getRawType(returnType)
            if (raw == WebViewCall::class.java) {
                // The page is not fetched: the web view loads the request's url with its headers.
                return object : CallAdapter<Any, WebViewCall> {
                    override fun responseType(): Type = Void::class.java
                    override fun adapt(call: Call<Any>): WebViewCall {
                        val request = call.request()
                        val headers = HashMap<String, String>()
                        TokenStore.getAccessToken()?.takeIf { it.isNotEmpty() }?.let { headers["Authorization"] = "Bearer $it" }
                        return WebViewCall(request.url.toString(), headers)
                    }
                }
            }
            // Any other return type gets null, so Retrofit tries its next adapter factory.
            if (raw != ApiCaller::class.java) return null
            // The body type is the first type argument: ApiCaller<Boards> makes Retrofit convert
            // the response to Boards.
            val bodyType = getParameterUpperBound(0, returnType as ParameterizedType)
            return object : CallAdapter<Any, ApiCaller<Any>> {
                override fun responseType(): Type = bodyType
                override fun adapt(call: Call<Any>): ApiCaller<Any> = ApiCaller(call)
            }
        }
    }
}
