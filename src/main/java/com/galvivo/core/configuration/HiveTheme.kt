/*
 * Resolves a theme by an exact, case-sensitive match on its value, falling back to HiveLight;
 * lowerCaseValue lowercases the value with the US locale, e.g. "hivedark".
 */
package com.galvivo.core.configuration

import java.util.Locale

/**
 * Hive theme
 */
enum class HiveTheme(val value: String) {
    HiveLight("hiveLight"),
    HiveDark("hiveDark");

    val lowerCaseValue: String
        get() = value.lowercase(Locale.US)

    companion object {
        fun getEnum(value: String): HiveTheme {
            for (theme in values()) {
                if (theme.value == value) {
                    return theme
                }
            }
            return HiveLight
        }
    }
}
