/*
 * Defines the abstract entry point for the in-app purchase module, plus a process-wide holder for
 * one implementation of it. Callers fetch the registered adapter through getInstance, which
 * returns null until setModuleAdapter has been called. They then route balance, shop, purchase,
 * restore and activity lifecycle calls through that adapter.
 */
package com.galvivo.iapv2

import android.app.Activity
import android.content.Intent
import com.galvivo.IAP

abstract class IAPV2Adapter {
    companion object {
        private var iapV2Adapter: IAPV2Adapter? = null

        /**
         * Replaces any adapter registered earlier; passing null clears the holder, so getInstance
         * returns null again.
         */
        fun setModuleAdapter(adapter: IAPV2Adapter?) {
            iapV2Adapter = adapter
        }

        fun getInstance(): IAPV2Adapter? {
            return iapV2Adapter
        }
    }

    abstract fun getBalanceInfo(listener: IAP.IAPBalanceInfoListener)
    abstract fun getSelectedMarket(): Int
    abstract fun getShopInfo(locationCode: String, listener: IAP.IAPShopInfoListener)
    abstract fun initialize(listener: IAP.IAPMarketInfoListener)
    abstract fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
    abstract fun onDestroy(activity: Activity)
    abstract fun onPause(activity: Activity)
    abstract fun onResume(activity: Activity)
    abstract fun purchase(
        gamePid: String,
        additionalInfo: String?,
        listener: IAP.IAPPurchaseReceiptListener
    )

    abstract fun restoreReceipt(listener: IAP.IAPRestoreReceiptListener)
    abstract fun showCharge(listener: IAP.IAPBalanceInfoListener)
    abstract fun showMarketSelection(listener: IAP.IAPMarketInfoListener)
}
