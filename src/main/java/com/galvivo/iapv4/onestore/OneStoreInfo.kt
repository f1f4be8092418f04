/*
 * Reports a fixed version string for the store SDK, with a fallback that reports whether the SDK's
 * IapResult class loads.
 */
package com.galvivo.iapv4.onestore

object OneStoreInfo {
    val version: String
        get() {
            return runCatching {
                "21.00.02"
            }.getOrElse {
                runCatching {
                    Class.forName("com.gaa.sdk.iap.IapResult")
                    "imported"
                }.getOrDefault("not imported")
            }
        }
}
