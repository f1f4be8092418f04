/*
 * Turns one JSON feed content object into a FeedContent. It picks the concrete Content subclass
 * from the contentType string and parses the nested content object with NNGGson.feedGson.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.navercorp.nng.android.sdk.api.settings.NNGGson

import java.lang.reflect.Type

class FeedContentDeserializer : JsonDeserializer<FeedContent> {
    /**
     * 피드 내 컨텐츠의 데이터 모델을 contentType 에 따라 분기처리하기 위해서 custom Deserializer를 구현하였습니다.
     * Content 는 Text, Photo, Snipet, Video 속성으로 나뉘어 Parsing 됩니다.
     */

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): FeedContent {
        val jsonObject = json.asJsonObject
        // contentType must be present, because get returns null for a missing key and asString
        // then fails before any parsing happens.
        val contentType = jsonObject.get("contentType").asString

        // Matches the raw string against the enum constant names exactly and case-sensitively.
        // "VIDEO" parses as VideoContent, while "video" or an unknown type falls to else and gives
        // null content.
        val content = when(ContentType.values().firstOrNull { it.name == contentType }) {
            ContentType.TEXT  ->  {
                NNGGson.feedGson.fromJson(jsonObject.get("content"), TextContent::class.java)
            }

            ContentType.PHOTO -> {
                NNGGson.feedGson.fromJson(jsonObject.get("content"), PhotoContent::class.java)
            }
            ContentType.SNIPPET ->{
                NNGGson.feedGson.fromJson(jsonObject.get("content"), SnipetContent::class.java)
            }
            ContentType.VIDEO ->{
                NNGGson.feedGson.fromJson(jsonObject.get("content"), VideoContent::class.java)
            }
            else -> {
                null
            }
        }

        // The raw type string is kept even when it matched nothing, and the id is always 0 here
        // rather than read from the JSON.
        return FeedContent(content, contentType, 0)
    }
}
