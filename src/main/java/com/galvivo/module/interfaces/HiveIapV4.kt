/*
 * Declares the in-app purchase contract under the IapV4 module name. It covers market connection
 * and selection, product lookup, purchase, restore, transaction finishing, and subscription and
 * balance calls. Results come back through the IAPV4 listener types rather than return values. The
 * exceptions are getAccountUuid, getSelectedMarket and getMarketSDKVersion, which return directly.
 */
package com.galvivo.module.interfaces

import com.galvivo.IAPV4
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

/**
 * The purchases module (IapV4Impl). Every listener must be given, except showInAppMessages'.
 */
interface HiveIapV4 : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.IapV4

    fun restore(listener: IAPV4.IAPV4RestoreListener)
    fun voidRestore(listener: IAPV4.IAPV4RestoreListener)
    fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener)
    fun purchase(marketPid: String, iapPayload: String?,  quantity: Int, listener: IAPV4.IAPV4PurchaseListener)
    /**
     * Works like purchase but also takes a refundIndex; the payload may be null in both.
     */
    fun voidPurchase(marketPid: String, iapPayload: String?, quantity: Int, refundIndex: Int, listener: IAPV4.IAPV4PurchaseListener)
    fun voidTransactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener)
    fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener)
    fun getAccountUuid(): String
    fun restoreSubscription(listener: IAPV4.IAPV4RestoreListener)
    fun purchaseSubscription(param: IAPV4.IAPV4PurchaseParam, listener: IAPV4.IAPV4PurchaseListener)
    fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener)
    fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener)
    fun checkPromotePurchase(listener: IAPV4.IAPV4CheckPromotePurchaseListener)
    fun setPromotePurchaseMarketPid(marketPID: String)
    fun getSelectedMarket(): IAPV4.IAPV4Type
    fun setMarketSelection(type: IAPV4.IAPV4Type)
    fun showMarketSelection(listener: IAPV4.IAPV4MarketInfoListener)
    fun showCharge(listener: IAPV4.IAPV4BalanceInfoListener)
    /**
     * The listener defaults to null, so a caller can request the messages without receiving the
     * Int result.
     */
    fun showInAppMessages(categoryId: Int, listener: ((Int) -> Unit)? = null)
    /**
     * The PID list is nullable here, unlike in transactionMultiFinish, where the list must be
     * given.
     */
    fun getMarketProductInfo(marketPidList: ArrayList<String>?, listener: IAPV4.IAPV4ProductInfoListener)
    fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4.IAPV4TransactionMultiFinishListener)
    fun getBalanceInfo(listener: IAPV4.IAPV4BalanceInfoListener)
    /**
     * The result is nullable, so callers must handle a missing version.
     */
    fun getMarketSDKVersion(type: IAPV4.IAPV4Type, sdkType: String): String?
}
