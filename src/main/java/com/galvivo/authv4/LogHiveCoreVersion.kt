package com.galvivo.authv4

import com.galvivo.Configuration
import com.galvivo.logger.LoggerImpl

/**
 * Logs the version information of Hive Core and the Hive SDK.
 */
fun logHiveCoreVersion() {
    val hiveSDKVersion = Configuration.hiveSDKVersion
    // Core and Protocol versions are fixed text; only the SDK version comes from runtime.
    val versionLog = """

=== Hive Core Version ===
Hive Core = 22.0.4
Hive Protocol = 22.0.4

=== SDK Version ===

Hive SDK = $hiveSDKVersion
"""

    LoggerImpl.i("Hive", versionLog)
}
