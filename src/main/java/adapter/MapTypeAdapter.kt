package adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** Reads a JSON object into a Map<String, Any> keeping the members' order (community). */
class MapTypeAdapter : JsonDeserializer<Map<String, Any>> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        for ((key, value) in json.asJsonObject.entrySet()) map[key] = context.deserialize(value, Any::class.java)
        return map
    }
}
