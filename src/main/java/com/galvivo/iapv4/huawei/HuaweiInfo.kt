/*
 * Reads the IAP client service version from manifest metadata via the most recent activity,
 * returning "imported" when no non-empty value is found.
 */
package com.galvivo.iapv4.huawei

import android.content.pm.PackageManager

import com.galvivo.HiveActivity

object HuaweiInfo {
    val version: String
        get() {
            try {
                // Any throwable, such as a null metaData bundle, is swallowed so the getter falls
                // through.
                val applicationInfo = HiveActivity.recentActivity.packageManager.getApplicationInfo(HiveActivity.recentActivity.packageName, PackageManager.GET_META_DATA)
                val version = applicationInfo.metaData.getString("com.huawei.hms.client.service.name:iap")
                if (!version.isNullOrEmpty()) {
                    return version
                }
            } catch (e: Throwable) {
            }

            try {
                Class.forName("com.huawei.hms.support.api.entity.pay.GamePayReq")
            } catch (e: Throwable) {
            }

            return "imported"
        }
}
