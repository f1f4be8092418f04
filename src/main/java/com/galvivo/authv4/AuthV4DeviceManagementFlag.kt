/*
 * Reads device_mgt_flag from configuration metadata and maps it to true, false or null.
 */
package com.galvivo.authv4

import com.galvivo.core.Logger
import com.galvivo.core.Configuration

fun getDeviceManagementFlag(): Boolean? {
    val mgtFlagValue = Configuration.metaData?.opt("device_mgt_flag")
    var mgtFlagEnabledNone = ""
    mgtFlagValue?.let {
        val temp = it.toString()
        // A missing value or the text "null" becomes an empty string, which falls to the null
        // case.
        mgtFlagEnabledNone = if ("null" == temp) "" else temp.toString()
    }
    Logger.v("[DeviceManagement] getMgtFlag: $mgtFlagEnabledNone")
    // Matching is case-sensitive, so "True" or "yes" also give null.
    return when (mgtFlagEnabledNone) {
        "1", "true", "TRUE" -> {
            true
        }

        "0", "false", "FALSE" -> {
            false
        }

        else -> {
            null
        }
    }
}
