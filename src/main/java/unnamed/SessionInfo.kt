/*
 * Immutable value holding a session's ids, index, event timestamp, collection status and
 * installation credentials.
 */
package unnamed

internal data class SessionInfo(
    val sessionId: String,
    val firstSessionId: String,
    val sessionIndex: Int,
    val eventTimestampUs: Long,
    val dataCollectionStatus: nu0,
    val firebaseInstallationId: String,
    val firebaseAuthenticationToken: String
)
