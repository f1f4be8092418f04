package com.galvivo.module.interfaces.iapv4

import android.app.Activity
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import com.galvivo.standalone.HiveLifecycle

/**
 * The repayment module: shows the screen that buys back refunded products before the game starts.
 */
interface Repayment : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.IapV4_Repayment

    fun showRepayment(activity: Activity, account: HiveLifecycle.HiveAccount, startGameListener: () -> Unit)
}
