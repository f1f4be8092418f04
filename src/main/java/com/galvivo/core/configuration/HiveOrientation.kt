/*
 * Maps a string to an orientation by uppercasing it with the US locale and matching a constant
 * name, so "portrait" gives PORTRAIT and unmatched input gives UNDEFINED.
 */
package com.galvivo.core.configuration

import java.util.Locale

/**
 * 화면 방향
 */
enum class HiveOrientation(val value: String) {
    UNDEFINED("UNDEFINED"), ALL("ALL"), PORTRAIT("PORTRAIT"), LANDSCAPE("LANDSCAPE"), SYSTEM("SYSTEM");

    companion object {
        fun getEnum(value: String): HiveOrientation {
            val uppercase = value.uppercase(Locale.US)
            return try {
                valueOf(uppercase)
            } catch (t: Throwable) {
                UNDEFINED
            }
        }
    }
}
