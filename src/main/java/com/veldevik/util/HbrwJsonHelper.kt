/*
 * Converts JSON text into plain Kotlin maps and lists, turning nested objects into maps and arrays
 * into lists at every depth. It also builds small code/message JSON objects. The two private
 * converters call each other recursively, and convertJsonStringToMap is the public entry that
 * starts the walk.
 */
package com.veldevik.util

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class HbrwJsonHelper {
    companion object {
        private fun jsonArrayToList(jsonArray: JSONArray): List<Any> {
            val list = mutableListOf<Any>()
            for (i in 0 until jsonArray.length()) {
                // Nested containers are converted recursively. Strings, numbers, booleans and
                // JSONObject.NULL are kept as they are, so a JSON null shows up as JSONObject.NULL
                // rather than as a Kotlin null.
                val value = when (val value = jsonArray.get(i)) {
                    is JSONObject -> jsonObjectToMap(value)
                    is JSONArray -> jsonArrayToList(value)
                    else -> value
                }
                list.add(value)
            }
            return list
        }

        private fun jsonObjectToMap(jsonObject: JSONObject): Map<String, Any> {
            val map = mutableMapOf<String, Any>()
            val keysIterator = jsonObject.keys()
            while (keysIterator.hasNext()) {
                val key = keysIterator.next()
                val value = when (val value = jsonObject.get(key)) {
                    is JSONObject -> jsonObjectToMap(value)
                    is JSONArray -> jsonArrayToList(value)
                    else -> value
                }
                // mutableMapOf keeps insertion order, so entries follow the order returned by
                // keys().
                map[key] = value
            }
            return map
        }

        fun convertJsonStringToMap(jsonString: String?): Map<String, Any>? {
            // Null or blank input returns null without parsing. Text that is not a JSON object,
            // such as "[1,2]" or a truncated document, fails in the JSONObject constructor and
            // also returns null.
            return if (jsonString != null && jsonString.isNotBlank()) {
                try {
                    val jsonObject = JSONObject(jsonString)
                    jsonObjectToMap(jsonObject)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
        }

        /**
         * For example, code 0 and message "ok" give {"code":0,"message":"ok"}.
         */
        fun makeJsonObject(code: Int, message: String): JSONObject {
            return JSONObject().apply {
                put("code", code)
                put("message", message)
            }
        }
    }
}
