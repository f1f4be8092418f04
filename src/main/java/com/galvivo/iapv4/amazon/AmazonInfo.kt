/*
 * Reports a fixed version string for the Amazon purchasing library, with a fallback that says only
 * whether the library's UserDataBuilder class can be loaded.
 */
package com.galvivo.iapv4.amazon

object AmazonInfo {
    val version : String
        get() {
            return try {
                "2.10.3.0"
            } catch (e: Throwable) {
                try {
                    Class.forName("com.amazon.device.iap.internal.model.UserDataBuilder")
                    "imported"
                } catch (t: Throwable) {
                    "not imported"
                }
            }
        }
}
