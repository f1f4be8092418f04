/*
 * Exposes optional enabled, ratio and timeout settings, each of which may be null, plus a
 * suspending refresh.
 */
package unnamed

import kotlin.time.Duration

interface ConfigValueSource {
    val enabled: Boolean?
    val ratio: Double?
    val timeout: Duration?
    suspend fun refresh()
}
