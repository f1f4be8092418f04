/*
 * Reports the Samsung IAP library version as "6.1.0". If evaluating that throws, it reports
 * instead whether IapHelper loads by class name.
 */
package com.galvivo.iapv4.samsung

internal object GalaxyStoreInfo {

    val version : String
        get() {
            val verHelper = try {
                "6.1.0"
            } catch (t : Throwable){
                try {
                    Class.forName("com.samsung.android.sdk.iap.lib.helper.IapHelper")
                    "imported"
                } catch (t : Throwable) {
                    "not imported"
                }
            }

            return verHelper
        }
}
