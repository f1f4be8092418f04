/*
 * Registers the repayment module with HiveModuleManager when androidx.startup creates it, after
 * the core, base and IAPV4 initializers. It also implements the Repayment interface by building a
 * Repayment for an activity and account and showing it.
 */
package com.galvivo.iapv4.repayment

import android.app.Activity
import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.iapv4.IapV4Initializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.standalone.HiveLifecycle

class RepaymentInitializer : Initializer<RepaymentInitializer>,
    com.galvivo.module.interfaces.iapv4.Repayment {

    override fun create(context: Context): RepaymentInitializer {
        HiveModuleManager.discover(this)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        // androidx.startup runs these initializers before create, so discover runs only after
        // those modules are set up.
        return listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java, IapV4Initializer::class.java)
    }

    override fun getVersionInfo(): Map<String, String> {
        val map = HashMap<String, String>()
        map[ModuleCheckName.hive_Iapv4_Repayment] = "26.6.0"
        return map
    }

    override fun showRepayment(
        activity: Activity,
        account: HiveLifecycle.HiveAccount,
        startGameListener: () -> Unit
    ) {
        // A new Repayment is built on each call, and startGameListener is handed on to show.
        Repayment(
            activity,
            account
        ).show(startGameListener)
    }


}
