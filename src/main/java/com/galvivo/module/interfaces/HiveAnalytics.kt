/*
 * Analytics module contract, named HiveModuleName.Analytics by default, which is also told when an
 * activity pauses.
 */
package com.galvivo.module.interfaces

import android.app.Activity
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface HiveAnalytics : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.Analytics

    fun onPause(activity: Activity)
}
