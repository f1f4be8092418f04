/*
 * Builds two lenient Gson instances once, when the object is first used. The first is for feed
 * content and the second is for banner responses. Both parse Map<String, Any> with a
 * MapTypeAdapter, and each adds its own deserializer for its root type.
 */
package com.navercorp.nng.android.sdk.api.settings

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import com.navercorp.nng.android.sdk.api.entity.community.FeedContent
import com.navercorp.nng.android.sdk.api.entity.community.FeedContentDeserializer
import adapter.MapTypeAdapter

object NNGGson {
    @JvmField
    val feedGson: Gson

    @JvmField
    val bannerGson: Gson

    init {
        val builder = GsonBuilder()
        builder.setLenient()
        builder.registerTypeAdapter(object : TypeToken<Map<String, Any>>() {}.type, MapTypeAdapter())
        builder.registerTypeAdapter(FeedContent::class.java, FeedContentDeserializer())
        feedGson = builder.create()

        val bannerBuilder = GsonBuilder()
        bannerBuilder.setLenient()
        bannerBuilder.registerTypeAdapter(BannerResponse::class.java, BannerResponse.BannerResponseCafeDeserializer())
        bannerBuilder.registerTypeAdapter(object : TypeToken<Map<String, Any>>() {}.type, MapTypeAdapter())
        bannerGson = bannerBuilder.create()
    }
}
