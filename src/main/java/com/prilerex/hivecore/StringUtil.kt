/*
 * Offers helpers for blank checks and for Base64, hex and URL conversions of strings and byte
 * arrays; every conversion that can throw logs a warning and returns null instead.
 */
package com.prilerex.hivecore

import android.util.Base64
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Locale

object StringUtil {
    fun isEmptyString(value: String?): Boolean {
        // Whitespace-only strings also count as empty.
        return value == null || value.isBlank()
    }

    fun ByteArray.toBase64Decode(
        base64Flag: Int = Base64.NO_WRAP
    ): ByteArray? {
        return try {
            Base64.decode(this, base64Flag)
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] toBase64Decode() e: ${e.message}", Logger.LogType.Warning)
            null
        }
    }

    fun ByteArray.toBase64Encode(
        base64Flag: Int = Base64.NO_WRAP
    ): ByteArray? {
        return try {
            Base64.encode(this, base64Flag)
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] toBase64Encode() e: ${e.message}", Logger.LogType.Warning)
            null
        }
    }

    fun String.toHexByteArray(): ByteArray? {
        return try {
            // Each pair of hex digits becomes one byte, e.g. "0aff" gives [10, -1]; with an odd
            // length the last single digit is parsed alone, and any non-hex character makes the
            // whole call return null.
            chunked(2).map { it.uppercase(Locale.ROOT).toInt(16).toByte() }.toByteArray()
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] toHexByteArray() e: ${e.message}", Logger.LogType.Warning)
            null
        }
    }

    fun ByteArray.toHexString(): String {
        // Masking with 0xff turns negative bytes into 0..255, so each prints as two lowercase
        // digits, e.g. -1 becomes "ff".
        return joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }

    fun urlDecode(value: String?): String? {
        return try {
            // A null value or a malformed percent escape throws here and ends in null.
            URLDecoder.decode(value, Charsets.UTF_8.name())
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] urlDecode() e: ${e.message}", Logger.LogType.Warning)
            null
        }
    }

    fun urlEncode(value: String?): String? {
        return try {
            // Spaces become '+', following URLEncoder's form-encoding rules.
            URLEncoder.encode(value, Charsets.UTF_8.name())
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] urlEncode() e: ${e.message}", Logger.LogType.Warning)
            null
        }
    }
}
