package com.galvivo.core.configuration

/**
 * Hive Interface type
 */
enum class HiveInterfaceType {
    /**
     * Unlike the other configuration enums, carries no string value; use name for text.
     */
    C2S,
    V1,
    V4
}
