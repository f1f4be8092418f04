/*
 * Reads session settings from the app's manifest meta-data and returns null for any key that is
 * absent.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class SessionConfig(context: Context) : ConfigValueSource {
    /**
     * Read once at construction. A missing meta-data block becomes an empty Bundle, so every
     * getter then returns null.
     */
    val metadata: Bundle = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: Bundle.EMPTY

    /**
     * There is nothing to reload, because the values come from the fixed metadata Bundle.
     */
    override suspend fun refresh() = Unit

    override val enabled: Boolean?
        get() = if (metadata.containsKey("firebase_sessions_enabled")) {
            metadata.getBoolean("firebase_sessions_enabled")
        } else {
            null
        }

    override val timeout: Duration?
        get() = if (metadata.containsKey("firebase_sessions_sessions_restart_timeout")) {
            // Stored as whole seconds, so 1800 becomes a 30-minute Duration.
            metadata.getInt("firebase_sessions_sessions_restart_timeout").toDuration(DurationUnit.SECONDS)
        } else {
            null
        }

    override val ratio: Double?
        get() = if (metadata.containsKey("firebase_sessions_sampling_rate")) {
            metadata.getDouble("firebase_sessions_sampling_rate")
        } else {
            null
        }
}
