/*
 * Implements the module adapter as a singleton that forwards each call unchanged to the same-named
 * function on IAPV2Impl, adding no logic of its own. Because IAPV2Initializer registers this
 * object, code that reaches the module through IAPV2Adapter.getInstance ends up in IAPV2Impl.
 * Listeners and activities are handed over as received, so threading and callback timing are
 * whatever IAPV2Impl provides.
 */
package com.galvivo.iapv2

import android.app.Activity
import android.content.Intent
import com.galvivo.IAP

internal object IAPV2ModuleAdapter : IAPV2Adapter() {
    override fun getBalanceInfo(listener: IAP.IAPBalanceInfoListener) {
        IAPV2Impl.getBalanceInfo(listener)
    }

    override fun getSelectedMarket(): Int {
        return IAPV2Impl.getSelectedMarket()
    }

    override fun getShopInfo(locationCode: String, listener: IAP.IAPShopInfoListener) {
        IAPV2Impl.getShopInfo(locationCode, listener)
    }

    override fun initialize(listener: IAP.IAPMarketInfoListener) {
        IAPV2Impl.initialize(listener)
    }

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        IAPV2Impl.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onDestroy(activity: Activity) {
        IAPV2Impl.onDestroy(activity)
    }

    override fun onPause(activity: Activity) {
        IAPV2Impl.onPause(activity)
    }

    override fun onResume(activity: Activity) {
        IAPV2Impl.onResume(activity)
    }

    override fun purchase(
        gamePid: String,
        additionalInfo: String?,
        listener: IAP.IAPPurchaseReceiptListener
    ) {
        // additionalInfo passes through as given, null included; any handling of it is left to
        // IAPV2Impl.
        IAPV2Impl.purchase(gamePid, additionalInfo, listener)
    }

    override fun restoreReceipt(listener: IAP.IAPRestoreReceiptListener) {
        IAPV2Impl.restoreReceipt(listener)
    }

    override fun showCharge(listener: IAP.IAPBalanceInfoListener) {
        IAPV2Impl.showCharge(listener)
    }

    override fun showMarketSelection(listener: IAP.IAPMarketInfoListener) {
        IAPV2Impl.showMarketSelection(listener)
    }
}
