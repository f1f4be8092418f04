/*
 * Reports the Play billing library version from the "version" property of billing.properties, read
 * through the most recent activity's class loader, and returns "imported" if any step throws.
 */
package com.galvivo.iapv4.google

import com.galvivo.HiveActivity
import java.util.Properties

object PlayStoreInfo {

    fun getVersion(): String {
        return try {
            HiveActivity.recentActivity.classLoader.getResourceAsStream("billing.properties").use { stream ->
                Properties().run {
                    load(stream)
                    getProperty("version").let {
                        it
                    }
                }
            }
        } catch (t: Throwable) {
            "imported"
        }
    }
}
