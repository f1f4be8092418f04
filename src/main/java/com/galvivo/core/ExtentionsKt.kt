/*
 * Extension helpers for the core package: UUID to and from its 16 big-endian bytes, Activity
 * launches that log and report failures instead of throwing, null-aware JSONObject getters, and a
 * structural equality check for org.json trees. similar on JSONObject and on JSONArray call each
 * other for nested values, so one comparison walks the whole tree. toMutableMap reads a
 * Java-serialized map back from bytes, and resumeIfActive keeps a continuation from being resumed
 * once it is no longer active.
 */
@file:JvmName("ExtentionsKt")

package com.galvivo.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import java.io.ObjectInputStream
import java.nio.ByteBuffer
import java.util.UUID
import kotlin.coroutines.resume
import org.json.JSONArray
import org.json.JSONObject
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import unnamed.ThrowableFormatter

//UUID를 ByteArray로 변환
fun UUID.asBytes(): ByteArray {
    // ByteBuffer is big-endian by default, so the most significant bits fill bytes 0–7 and the
    // least significant bits fill bytes 8–15; asUuid reads them back in the same order.
    val b = ByteBuffer.wrap(ByteArray(16))
    b.putLong(this.mostSignificantBits)
    b.putLong(this.leastSignificantBits)
    return b.array()
}

//ByteArray를 UUID로 변환
fun ByteArray.asUuid(): UUID {
    // Needs at least 16 bytes, since fewer throw BufferUnderflowException; any bytes after the
    // first 16 are ignored.
    val bb = ByteBuffer.wrap(this)
    val high = bb.long
    val low = bb.getLong()
    return UUID(high, low)
}

fun Activity.getResourceContext(): Context {
    val config = Configuration(resources.configuration)
    return createConfigurationContext(config)
}

/**
 * Any exception from startActivity, such as no matching activity, is logged as a warning and
 * passed to function if one is given, so it never reaches the caller.
 */
fun Context.startActivityCatching(intent: Intent, function: ((Throwable) -> Unit)? = null) {
    runCatching {
        startActivity(intent)
    }.onFailure {
        Logger.coreLog("startActivityCatching exception: $it", Logger.LogType.Warning)
        function?.invoke(it)
    }
}

fun Activity.startActivityForResultCatching(intent: Intent, requestCode:Int, function: ((Throwable) -> Unit)? = null) {
    runCatching {
        startActivityForResult(intent, requestCode)
    }.onFailure {
        Logger.coreLog("startActivityForResultCatching exception: $it", Logger.LogType.Warning)
        function?.invoke(it)
    }
}

/**
 * The value is stringified and lowercased, so the boolean true, "TRUE" and "True" all give true,
 * while a missing key, JSON null or any other text gives null.
 */
fun JSONObject.optBooleanOrNull(name:String):Boolean? = when(opt(name)?.toString()?.lowercase()) {
    "true" -> true
    "false" -> false
    else -> null
}

fun JSONObject.optStringOrNull(name:String):String? {
    val value = opt(name)
    // JSONObject.NULL is checked separately because opt returns that sentinel, not Kotlin null,
    // for an explicit JSON null, and it would otherwise become the text "null".
    return if (value != null && value != JSONObject.NULL) opt(name)?.toString() else null
}

fun JSONObject.similar(other: Any?): Boolean {
    try {
        if (other !is JSONObject) {
            return false
        }
        // Equal key counts plus every key of this being present in other mean both objects hold
        // the same key set.
        if (this.length() != other.length()) {
            return false
        }
        val iterator: MutableIterator<String> = this.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            if (!other.has(key)) {
                return false
            }
            val valueThis = this.get(key)
            val valueOther = other.get(key)
            if (valueThis is JSONObject) {
                if (!valueThis.similar(valueOther)) return false
            } else if (valueThis is JSONArray) {
                if (!valueThis.similar(valueOther)) return false
            } else if (valueThis is Number && valueOther is Number) {
                if (valueThis.toDouble() != valueOther.toDouble()) return false
            } else if (valueThis != valueOther) return false
        }
        return true
    } catch (exception: Throwable) {
        return false
    }
}

fun JSONArray.similar(other: Any?): Boolean {
    try {
        if (other !is JSONArray) {
            return false
        }
        if (this.length() != other.length()) {
            return false
        }
        for (i in 0 until this.length()) {
            val valueThis = this.get(i)
            val valueOther = other.get(i)
            // Fast path for equal elements, including two JSONObject.NULL entries.
            if (valueThis == valueOther) {
                continue
            }
            if (valueThis is JSONObject) {
                if (!valueThis.similar(valueOther)) return false
            } else if (valueThis is JSONArray) {
                if (!valueThis.similar(valueOther)) return false
            } else if (valueThis is Number && valueOther is Number) {
                if (valueThis.toDouble() != valueOther.toDouble()) return false
            } else if (valueThis != valueOther) return false
        }
        return true
    } catch (exception: Throwable) {
        return false
    }
}

fun <K, V> ByteArray.toMutableMap():MutableMap<K, V>? =
    runCatching {
        // Yields null if the bytes are not a serialized object, the object is not a map, or
        // reading fails; K and V are not checked at runtime.
        @Suppress("UNCHECKED_CAST")
        ObjectInputStream(inputStream()).use { it.readObject() as? MutableMap<K, V> }
    }.onFailure {
        ThrowableFormatter.format(it, StringBuilder("ByteArray.toMutableMap() exception\n")).let{ message ->
            Logger.coreLog(message)
        }
    }.getOrNull()

/**
 * Skips continuations that are no longer active, such as ones already resumed, where a second
 * resume would throw IllegalStateException.
 */
fun <T> CancellableContinuation<T>.resumeIfActive(value: T) {
    if (isActive) resume(value)
}
