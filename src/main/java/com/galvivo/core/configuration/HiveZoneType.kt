/*
 * Looks up a zone by exact match on its lowercase value, so "Sandbox" or any unknown string falls
 * back to REAL.
 */
package com.galvivo.core.configuration

enum class HiveZoneType(val value: String) {
    REAL("real"),
    SANDBOX("sandbox"),
    TEST("test"),
    DEV("dev");

    companion object {
        fun getEnum(value: String): HiveZoneType {
            for (zone in values()) {
                if (value == zone.value) {
                    return zone
                }
            }
            return REAL
        }
    }
}
