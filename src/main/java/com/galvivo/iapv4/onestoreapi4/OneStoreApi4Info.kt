/*
 * Reports a fixed version string for the older store SDK, with a fallback that reports whether the
 * SDK's IapPlugin class loads.
 */
package com.galvivo.iapv4.onestoreapi4

object OneStoreApi4Info {
    val version: String
        get() {
            return runCatching {
                "16.05.00"
            }.getOrElse {
                runCatching {
                    Class.forName("com.skplanet.dodo.IapPlugin")
                    "imported"
                }.getOrDefault("not imported")
            }
        }
}
