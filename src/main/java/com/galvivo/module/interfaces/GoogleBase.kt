/*
 * Declares the Google services contract under the Service_Google_Base module name: provider
 * installation, a Play services availability check and an advertising info lookup.
 */
package com.galvivo.module.interfaces

import android.content.Context
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface GoogleBase: HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.Service_Google_Base

    fun installProvider(context: Context)

    fun isGooglePlayServicesAvailable(context: Context, show: Boolean = false, minApkVersion: Int = 0): Boolean

    fun getAdvertisingClientInfo(context: Context, callback: (String, Boolean) -> Unit)
}
