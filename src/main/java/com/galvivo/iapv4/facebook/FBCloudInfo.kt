/*
 * Builds a Facebook SDK version label from the SDK and Graph API versions plus a gaming-services
 * tag, falling back to "imported" or "not imported" when any step throws.
 */
package com.galvivo.iapv4.facebook

import com.facebook.FacebookSdk

object FBCloudInfo {

    fun getVersion(): String {
        return try {
            FacebookSdk.getSdkVersion() + ", (graphAPI : " + FacebookSdk.getGraphApiVersion() + "\n" +
                    Class.forName("com.facebook.gamingservices.GamingServices").let {
                        "(facebook gamingservices)"
                    }
        } catch (t: Throwable) {
            try {
                FacebookSdk.let { "imported" }
            } catch (t: Throwable) {
                "not imported"
            }
        }
    }
}
