/*
 * Extension helpers for several jobs: UUID to and from 16 bytes, a context with a copied
 * configuration, lenient JSON readers, deep JSON comparison, activity launches that log failures
 * instead of throwing, and Java deserialization of a map. The two similar functions recurse into
 * each other for nested objects and arrays.
 */
package com.prilerex.hivecore

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.nio.ByteBuffer
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * The most significant long is written first in ByteBuffer's default big-endian order, and asUuid
 * reads the two longs back in that same order.
 */
fun UUID.asBytes(): ByteArray = ByteBuffer.wrap(ByteArray(16)).apply {
    putLong(mostSignificantBits)
    putLong(leastSignificantBits)
}.array()

/**
 * Only the first 16 bytes are read, and a shorter array throws BufferUnderflowException.
 */
fun ByteArray.asUuid(): UUID = ByteBuffer.wrap(this).run { UUID(long, long) }


fun Activity.getResourceContext(): Context = createConfigurationContext(Configuration(resources.configuration))


/**
 * Accepts real booleans or strings in any case, so "TRUE" gives true. A missing key or any other
 * value gives null.
 */
fun JSONObject.optBooleanOrNull(name: String): Boolean? =
    opt(name)?.toString()?.lowercase().let {
        if (it == "true") {
            return@let true
        } else if (it == "false") {
            return@let false
        } else {
            return@let null
        }
    }

/**
 * JSONObject.NULL counts as absent. Any other value, such as the number 5, comes back as its
 * toString, "5".
 */
fun JSONObject.optStringOrNull(name: String): String? = if (opt(name) != null && opt(name) != JSONObject.NULL) opt(name)?.toString() else null



// ------------------------------------------------------------------------------------------------
fun JSONObject.similar(other: Any?): Boolean = runCatching {
    // Any exception during the walk ends in false.
    if (other !is JSONObject) {
        false
    } else if (length() != other.length()) {
        false
    } else {
        // Equal sizes plus every key of this object found in other means the key sets match.
        // Numbers compare as doubles, so 1 and 1.0 are similar.
        keys().asSequence().all {
            if (!other.has(it)) return@all false
            val obj1 = get(it)
            val obj2 = other.get(it)
            when {
                obj1 is JSONObject -> obj1.similar(obj2)
                obj1 is JSONArray -> obj1.similar(obj2)
                obj1 is Number && obj2 is Number -> obj1.toDouble() == obj2.toDouble()
                else -> obj1 == obj2
            }
        }
    }
}.getOrDefault(false)

fun JSONArray.similar(other: Any?): Boolean = runCatching {
    if (other !is JSONArray) {
        false
    } else if (length() != other.length()) {
        false
    } else {
        (0 until length()).asSequence().all {
            val obj1 = get(it)
            val obj2 = other.get(it)
            // Plain equality is tried first, and only a mismatch falls through to recursion or
            // numeric comparison.
            obj1 == obj2 || when {
                obj1 is JSONObject -> obj1.similar(obj2)
                obj1 is JSONArray -> obj1.similar(obj2)
                obj1 is Number && obj2 is Number -> obj1.toDouble() == obj2.toDouble()
                else -> obj1 == obj2
            }
        }
    }
}.getOrDefault(false)

// ------------------------------------------------------------------------------------------------
fun Context.startActivityCatching(intent: Intent, onError: ((Throwable) -> Unit)? = null) {
    // The failure is logged as a warning and then handed to onError, if one was given.
    runCatching { startActivity(intent) }
        .onFailure {
            Logger.coreLog("startActivityCatching exception: $it", Logger.LogType.Warning)
            onError?.invoke(it)
        }
}

fun Activity.startActivityForResultCatching(intent: Intent, requestCode: Int, onError: ((Throwable) -> Unit)? = null) {
    runCatching { startActivityForResult(intent, requestCode) }
        .onFailure {
            Logger.coreLog("startActivityForResultCatching exception: $it", Logger.LogType.Warning)
            onError?.invoke(it)
        }
}


// utils
@Suppress("UNCHECKED_CAST")
fun <K, V> ByteArray.toMutableMap(): MutableMap<K, V>? =
    runCatching {
        ObjectInputStream(ByteArrayInputStream(this)).use {
            // A stream holding some other type gives null. Stream or class errors are logged and
            // also give null.
            it.readObject() as? MutableMap<K, V>
        }
    }.onFailure { Logger.coreLog("ByteArray.toMutableMap() exception\n${it.message}") }.getOrNull()
