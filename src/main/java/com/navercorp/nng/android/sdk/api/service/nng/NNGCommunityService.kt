/*
 * Declares the lounge community calls over HTTPS on the NNG_API domain: board lists, a feed id
 * lookup, writing a feed, board authority and paged feed lists. Several calls come in pairs that
 * differ only in the second path segment, nng_main_sdk or nng_naver_sdk. Callers pick a variant by
 * choosing the method; the arguments are the same for both.
 */
package com.navercorp.nng.android.sdk.api.service.nng

import com.navercorp.nng.android.sdk.api.entity.community.BoardAuthority
import com.navercorp.nng.android.sdk.api.entity.community.Boards
import com.navercorp.nng.android.sdk.api.entity.community.FeedId
import com.navercorp.nng.android.sdk.api.entity.community.FeedSimpleWriteParam
import com.navercorp.nng.android.sdk.api.entity.community.FeedWriteResponse
import com.navercorp.nng.android.sdk.api.entity.community.PageableFeeds
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import unnamed.ApiCaller
import unnamed.ApiDomain
import unnamed.HttpRequest
import unnamed.UrlScheme

object NNGCommunityService : HttpRequest {
    override val scheme: UrlScheme = UrlScheme.HTTPS
    override val domain: ApiDomain = ApiDomain.NNG_API
    override val apiClass: Class<ApiService> = ApiService::class.java

    interface ApiService {
        @GET("/nng_main_sdk/nng_main_sdk/sdk/v1/lounges/{loungeId}/boards")
        fun getWritableCategory(
            @Path("loungeId") loungeId: String
        ): ApiCaller<Boards>

        /**
         * Same as getWritableCategory except that the second path segment is nng_naver_sdk, the
         * segment the write call below also uses.
         */
        @GET("/nng_main_sdk/nng_naver_sdk/sdk/v1/lounges/{loungeId}/boards")
        fun getWritableCategoryWithLogin(
            @Path("loungeId") loungeId: String
        ): ApiCaller<Boards>

        /**
         * Turns a temporary feed id into a FeedId. This is the only path here that has
         * nng_main/v1/community after the service prefix.
         */
        @GET("/nng_main_sdk/nng_main_sdk/nng_main/v1/community/lounge/{loungeId}/tempFeed/{tempFeedId}/feedId")
        fun getFeedId(
            @Path("loungeId") loungeId: String,
            @Path("tempFeedId") tempFeedId: Long
        ): ApiCaller<FeedId>

        /**
         * The FeedSimpleWriteParam is sent as the JSON body. The loungeId is only in the path, so
         * the body does not need to repeat it.
         */
        @POST("/nng_main_sdk/nng_naver_sdk/sdk/v1/lounges/{loungeId}/feeds")
        fun writeFeed(
            @Path("loungeId") loungeId: String,
            @Body feedParam: FeedSimpleWriteParam
        ): ApiCaller<FeedWriteResponse>

        @GET("/nng_main_sdk/nng_main_sdk/sdk/v1/lounges/{loungeId}/feeds/{feedId}/board-authority")
        fun getBoardAuthority(
            @Path("loungeId") loungeId: String,
            @Path("feedId") feedId: Long
        ): ApiCaller<BoardAuthority>

        /**
         * Kotlin callers that leave out order send orderType=NEW, because the interface default
         * fills it in. Java callers must pass it. Each pageParam entry is added as its own query
         * parameter after the fixed ones. For example, boardId 3 and {page=2} give
         * ?boardId=3&orderType=NEW&page=2.
         */
        @GET("/nng_main_sdk/nng_main_sdk/sdk/v1/lounges/{loungeId}/feeds")
        fun getArticles(
            @Path("loungeId") lounge: String,
            @Query("boardId") boardId: Int,
            @Query("orderType") order: String = "NEW",
            @QueryMap pageParam: Map<String, String>
        ): ApiCaller<PageableFeeds>

        /**
         * Same query rules as getArticles; only the second path segment, nng_naver_sdk, is
         * different.
         */
        @GET("/nng_main_sdk/nng_naver_sdk/sdk/v1/lounges/{loungeId}/feeds")
        fun getArticlesWithLogin(
            @Path("loungeId") lounge: String,
            @Query("boardId") boardId: Int,
            @Query("orderType") order: String = "NEW",
            @QueryMap pageParam: Map<String, String>
        ): ApiCaller<PageableFeeds>
    }
}
