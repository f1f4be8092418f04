/*
 * Immutable request statistics (sequence number, prior request counts overall, in session and per
 * format, session time in milliseconds, consent-form count), each field bound by JsonKey to its
 * snake_case JSON name.
 */
package unnamed

import kotlin.jvm.JvmField

data class AppStats(
    @JvmField
    @JsonKey("seq_num")
    val sequenceNumber: String,
    @JvmField
    @JsonKey("preqs")
    val priorRequestCount: Int,
    @JvmField
    @JsonKey("preqs_in_session")
    val priorRequestInSessionCount: Int,
    @JvmField
    @JsonKey("time_in_session")
    val timeInSessionMilliseconds: Long,  // in milliseconds
    @JvmField
    @JsonKey("preqs_by_format")
    val priorRequestCountByFormat: Map<String, Int>,
    @JvmField
    @JsonKey("consent_form_action_identifier")
    val numberOfConsentFormsShown: Int
)
