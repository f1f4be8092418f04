/*
 * Static helpers for Base64 text, for reading optional string and number fields from a JSONObject,
 * and for splitting comma-separated text into typed arrays. The JSON readers return null for
 * absent or JSON-null keys. The int and long readers also return null, after reporting to
 * HbrwCrashlytics, when a value cannot be converted.
 */
package com.veldevik.util

import android.util.Base64
import com.veldevik.firebase.HbrwCrashlytics
import org.json.JSONException
import org.json.JSONObject

class HbrwUtils {
    companion object {
        /**
         * Encodes the string's bytes in the platform default charset. Base64.DEFAULT wraps long
         * output and appends a trailing newline.
         */
        fun encodeBase64(str: String): String {
            return Base64.encodeToString(str.toByteArray(), Base64.DEFAULT)
        }

        fun decodeBase64(base64: Base64): String {
            return String(Base64.decode(base64.toString(), Base64.DEFAULT))
        }

        /**
         * jsonObject에서 key와 일치하는 값에 null이 아닌 값을 가져온다.
         */
        fun getValidJsonString(jsonObject: JSONObject, jsonKey: String): String? {
            // isNull is true both for a missing key and for an explicit JSON null, so neither case
            // reaches getString.
            return when (jsonObject.isNull(jsonKey)) {
                true -> null
                // An empty string also counts as absent, so {"name":""} and {} both give null.
                false -> when (jsonObject.getString(jsonKey) == "") {
                    true -> null
                    false -> jsonObject.getString(jsonKey)
                }
            }
        }

        fun getValidJsonInt(jsonObject: JSONObject, jsonKey: String): Int? {
            return when (jsonObject.isNull(jsonKey)) {
                true -> null
                false -> {
                    // A value that getInt cannot convert, such as "abc", throws here. The
                    // exception is reported to Crashlytics, and null is returned instead of
                    // reaching the caller.
                    try {
                        jsonObject.getInt(jsonKey)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        HbrwCrashlytics.recordException(e)
                        null
                    }
                }
            }
        }

        fun getValidJsonLong(jsonObject: JSONObject, jsonKey: String): Long? {
            return when (jsonObject.isNull(jsonKey)) {
                true -> null
                false -> {
                    try {
                        // Values beyond Int range, such as 3000000000, are read here as Long. A
                        // non-numeric value takes the same report-and-return-null path as the Int
                        // reader.
                        jsonObject.getLong(jsonKey)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        HbrwCrashlytics.recordException(e)
                        null
                    }
                }
            }
        }

        /**
         * reified lets toTypedArray build an Array<T> at runtime. For example, " 1, 2 ,3" with
         * String::toInt gives [1, 2, 3]. Empty input still yields one element, transform(""),
         * because split returns a single empty string.
         */
        inline fun <reified T> stringToArray(input: String, transform: (String) -> T): Array<T> {
            return input.split(",")
                .map { it.trim() }
                .map { transform(it) }
                .toTypedArray()
        }
    }
}
