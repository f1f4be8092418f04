/*
 * Holds charging state and battery level under JSON keys, with a toString that lists both values.
 */
package unnamed

import kotlin.jvm.JvmField

data class BatterySignals(
    @JsonKey("is_charging")
    @JvmField
    var isCharging: Boolean = false,

    @JsonKey("battery_level")
    @JvmField
    var batteryLevel: Double = 0.0
) {
    override fun toString(): String =
        "BatterySignals(isCharging=$isCharging, batteryLevel=$batteryLevel)"
}
