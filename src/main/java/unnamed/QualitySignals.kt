/*
 * Wraps app statistics under the JSON key app for serialization.
 */
package unnamed

import kotlin.jvm.JvmField

data class QualitySignals(
    @JsonKey("app")
    @JvmField
    val app: AppStats
) {
    override fun toString(): String =
        "QualitySignals(appStats=$app)"
}
