/*
 * Connects the shared in-app purchase layer to the Amazon Appstore through AmazonStoreHelper,
 * turning Amazon responses into ResultAPI codes and AmazonReceipt objects for IapV4Impl or the
 * caller's listener. marketConnect must succeed first: it fetches product data for the market's
 * pid lists and fills amazonStoreProducts, which purchase and the product-info calls read later. A
 * purchase first asks Amazon for owned receipts and ends with a need-restore result if the SKU is
 * already owned; otherwise it runs the Amazon purchase, guarded by isPurchasing. Restore and
 * transactionFinish also start from the purchase-updates query, then filter its receipts by
 * product type or by SKU.
 */
package com.galvivo.iapv4.amazon

import android.app.Activity
import com.amazon.device.iap.internal.model.UserDataBuilder
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.ProductType
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4PurchaseParam
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.logger.LoggerImpl
import java.util.concurrent.ConcurrentHashMap

/**
 * As a singleton object, its purchasing flag and product cache are shared by every caller for the
 * life of the process.
 */
internal object Amazon : BaseMarketAPI() {

    /**
     * 현재 구매 중인지 아닌지 여부 확인. 예외처리. 구매프로세스 종료시 false로 변경.
     */
    private var isPurchasing : Boolean = false

    /**
     * Amazon 구매 담당 Storehelper
     */
    private val amazonStoreHelper : AmazonStoreHelper = AmazonStoreHelper()

    /**
     * Amazon 마켓에 등록되어 있는 상품 정보 Map.
     * Key : marketPid, Value : AmazonStoreProduct
     *
     * AmazonStoreHelper.getProductData() 성공 시 채워 넣기.
     */
    private val amazonStoreProducts = ConcurrentHashMap<String, AmazonStoreProduct>()

    // Internal Purchase Item method
    private fun internalPurchase(marketPid: String, iapPayload: String?, listener: IAPV4PurchaseListener) {
        // A second purchase made while one is still running is rejected with IN_PROGRESS and never
        // reaches Amazon.
        if (isPurchasing) {
            val log =
                "[HiveIAP] Amazon purchase error: now Purchasing!"
            LoggerImpl.e(log)
            IapV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.IN_PROGRESS, Code.IAPV4InProgressPurchasing, log), null, listener)
            return
        }

        // The purchase needs both the base-class product info and an Amazon cache entry. The cache
        // is only filled by a successful marketConnect, so a purchase made before that falls to
        // the INVALID_PARAM branch.
        val iapv4Product: IAPV4.IAPV4Product? = getProductInfo(marketPid)
        var amazonStoreProduct: AmazonStoreProduct? = null

        if (iapv4Product != null) {
            LoggerImpl.i("[HiveIAP] Amazon purchase marketPid: $marketPid")
            amazonStoreProduct = amazonStoreProducts[marketPid]
        }

        if (marketPid.isNotBlank() && iapv4Product != null && amazonStoreProduct != null) {
            LoggerImpl.i("[HiveIAP] Amazon Purchasing")

            // The flag is set before the asynchronous owned-receipt query, so a call arriving
            // before its callback is already rejected. Every finish path inside the callbacks
            // clears the flag again.
            isPurchasing = true

            // 이미 보유 중인 상품이면 복구 필요로 종료
            amazonStoreHelper.getPurchaseUpdates { _, receiptList ->
                if (receiptList.any { it.sku == marketPid }) {
                    // A receipt with the same SKU means Amazon still lists the item as owned, so
                    // the purchase ends with NEED_RESTORE without opening the Amazon purchase
                    // flow.
                    isPurchasing = false
                    IapV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.NEED_RESTORE, Code.IAPV4NeedRestore, "[HiveIAP] Amazon need restore"), null, listener)
                } else {
                    amazonStoreHelper.purchase(marketPid) { purchaseResponse ->
                        val resultAPI: ResultAPI
                        var iapV4Receipt: AmazonReceipt? = null

                        // Statuses map as follows: SUCCESSFUL with a known product gives a default
                        // ResultAPI and a receipt, ALREADY_PURCHASED gives NEED_RESTORE, PENDING
                        // gives ITEM_PENDING, and any other status is reported as CANCELED.
                        when (purchaseResponse.requestStatus) {
                            PurchaseResponse.RequestStatus.SUCCESSFUL -> {
                                // 구매 성공 시 구매 제품에 대한 Receipt & IAPV4Product를 받아 처리한다.
                                val purchaseSKU = purchaseResponse.receipt.sku
                                // The lookup uses the SKU from the returned receipt, not the
                                // requested pid. If that SKU is unknown, the result is
                                // RESPONSE_FAIL and the receipt stays null.
                                val purchasedIapv4Product: IAPV4.IAPV4Product? = getProductInfo(purchaseSKU)

                                if (purchasedIapv4Product != null) {
                                    // This passes the caller's payload and false as the last
                                    // argument, whereas internalRestore passes a null payload and
                                    // true.
                                    iapV4Receipt = AmazonReceipt(
                                        purchasedIapv4Product,
                                        purchaseResponse.userData,
                                        purchaseResponse.receipt,
                                        iapPayload,
                                        false
                                    )
                                    resultAPI = ResultAPI()
                                } else {
                                    // Empty Product 에러 리턴 - iap 서버에 없는 아이템
                                    resultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, Code.IAPV4ProductNotExistInIAPServer, "[HiveIAP] Purchase success but product not exist in iap server.")
                                }
                            }
                            PurchaseResponse.RequestStatus.ALREADY_PURCHASED -> {
                                resultAPI = ResultAPI(ResultAPI.NEED_RESTORE, Code.IAPV4NeedRestore, "[HiveIAP] Amazon need restore")
                            }
                            PurchaseResponse.RequestStatus.PENDING -> {
                                resultAPI = ResultAPI(ResultAPI.ITEM_PENDING, Code.IAPV4PendingPurchase, "[HiveIAP] Amazon pending purchase")
                            }
                            else -> {
                                resultAPI = ResultAPI(ResultAPI.CANCELED, Code.IAPV4CancelPayment, "[HiveIAP] Amazon purchase canceled. " + purchaseResponse.requestStatus)
                            }
                        }
                        // The flag is cleared before the listener is called, so the listener can
                        // start another purchase at once.
                        isPurchasing = false
                        IapV4Impl.onPurchaseFinish(
                            resultAPI,
                            iapV4Receipt,
                            listener)
                    }
                }
            }
        } else {
            // Three cases are reported alike as INVALID_PARAM with IAPV4EmptyParamMarketPID: a
            // blank pid, a pid the base lookup does not know, or a pid missing from the Amazon
            // cache. The full detail goes only to the first log call.
            val resultMessage =
                "[HiveIAP] Amazon purchase error: need product info for market pid: $marketPid, $iapv4Product, $amazonStoreProduct"
            LoggerImpl.wL(resultMessage)
            LoggerImpl.wR("[HiveIAP] Amazon purchase error: need product info for market pid: ")
            IapV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.INVALID_PARAM, Code.IAPV4EmptyParamMarketPID, "[HiveIAP] Amazon purchase error: need product info for market pid"), null, listener)
        }
    }

    // Internal Restore method
    private fun internalRestore(productType: ProductType, listener: IAPV4RestoreListener) {
        // Every receipt Amazon returns is converted, and the request status decides between the
        // success path and the failure report below.
        amazonStoreHelper.getPurchaseUpdates { pResponse, pReceiptsList ->
            when (pResponse.requestStatus) {
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL -> {
                    val iapV4ReceiptList = ArrayList<IAPV4Receipt>()

                    if (pReceiptsList.isEmpty()) {
                        // An empty receipt list is reported as RESTORE_NOT_OWNED with an empty
                        // list, not null.
                        IapV4Impl.onRestoreFinish(ResultAPI(ResultAPI.RESTORE_NOT_OWNED, Code.IAPV4NothingToRestore), iapV4ReceiptList, listener)
                        return@getPurchaseUpdates
                    }

                    // Receipt 변환
                    for (receipt in pReceiptsList) {
                        // ReceiptType
                        if (receipt.productType != productType) {
                            // restore passes CONSUMABLE and restoreSubscription passes
                            // SUBSCRIPTION. Receipts of any other product type are never restored
                            // by either call.
                            continue
                        }

                        val iapV4Product = getProductInfo(receipt.sku)
                        // Receipts whose SKU the base lookup does not know are dropped without any
                        // report.
                        if (iapV4Product != null) {
                            iapV4ReceiptList.add(AmazonReceipt(iapV4Product, pResponse.userData, receipt, null, true))
                        }
                    }

                    // iapv4ReceiptList 가 비었을 경우 nothing restore return
                    if (iapV4ReceiptList.isEmpty()) {
                        // For example, if Amazon returns only subscription receipts and restore
                        // asks for consumables, every receipt is skipped and the result is
                        // RESTORE_NOT_OWNED.
                        IapV4Impl.onRestoreFinish(ResultAPI(ResultAPI.RESTORE_NOT_OWNED, Code.IAPV4NothingToRestore), iapV4ReceiptList, listener)
                        return@getPurchaseUpdates
                    }

                    IapV4Impl.onRestoreFinish(
                        ResultAPI(),
                        iapV4ReceiptList,
                        listener)

                    // Returning here keeps the success path from falling through to the failure
                    // report. Any status other than SUCCESSFUL reaches that report with a null
                    // list.
                    return@getPurchaseUpdates
                }
                else -> {}
            }

            // fail 의 case
            IapV4Impl.onRestoreFinish(
                ResultAPI(ResultAPI.RESPONSE_FAIL, Code.IAPV4FailToRestore, "[HiveIAP] Amazon restore failed. " + pResponse.requestStatus),
                null,
                listener)
        }
    }

    override fun getMarketUserId(): String {
        return amazonStoreHelper.currentAmazonUserId
    }

    override fun getProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] Amazon getProductInfo")

        // Only cached consumables are offered, so this list is empty until marketConnect succeeds.
        val storeProductList = amazonStoreProducts.values.filter { it.amazonProduct.productType == ProductType.CONSUMABLE }
        internalProductInfo("Amazon", ArrayList(storeProductList), listener)
    }

    override fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] Amazon getSubscriptionProductInfo")

        // This is the subscription counterpart of the filter above and reads the same cache.
        val storeProductList = amazonStoreProducts.values.filter { it.amazonProduct.productType == ProductType.SUBSCRIPTION }
        internalSubscriptionProductInfo("Amazon", ArrayList(storeProductList), listener)
    }

    override fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.d("[Amazon] Amazon marketConnect")

        // connect 결과 return 시 첨부할 supported type list
        val iapTypeList = ArrayList<IAPV4Type>().apply {
            add(IAPV4Type.AMAZON_APPSTORE)
        }

        // No Amazon request is made here. The empty-pid case is still reported with the NETWORK
        // result.
        if (market.marketPidList.isEmpty() && market.marketSubscriptionPidList.isEmpty()) {
            // INAPP +  SUBS pid 둘다 empty 일 경우.
            LoggerImpl.e("[HiveIAP] Amazon pids is nothing.")
            // fail 처리
            isInitialized = false
            listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NETWORK, Code.IAPV4FailMarketConnect, "[HiveIAP] Amazon pids is nothing"), iapTypeList)
            return
        }

        // 구매 조회 가능한 pid 를 담기 위한 list 객체 생성
        val pidInfoList = ArrayList<String>().apply {
            // Consumable and subscription pids go to Amazon in one product-data request.
            addAll(market.marketPidList)
            addAll(market.marketSubscriptionPidList)
        }

        LoggerImpl.i(null, "[HiveIAP] Amazon pid (${pidInfoList.size} size) : $pidInfoList")

        amazonStoreHelper.getProductData(pidInfoList) {
            when (it.requestStatus) {
                ProductDataResponse.RequestStatus.SUCCESSFUL -> {
                    try {
                        // AMAZON Server 에서 ProductData 가 정상적으로 내려왔을 경우
                        // AmazonStoreProduct 객체로 변환
                        LoggerImpl.i(null, "[HiveIAP] Amazon productData Size: " + it.productData.size)
                        // The cache is keyed by SKU and is never cleared. A later connect
                        // overwrites matching SKUs but keeps old ones, and SKUs missing from
                        // productData get no entry.
                        for (product in it.productData.values) {
                            amazonStoreProducts[product.sku] = AmazonStoreProduct(product).also { amazonProduct ->
                                LoggerImpl.d("[HiveIAP] Amazon AmazonStoreProduct: $amazonProduct")
                            }
                        }

                        isInitialized = true
                        // 결과 return
                        listener.onIAPV4MarketInfo(ResultAPI(), iapTypeList)
                    } catch (e : Exception) {
                        // An exception while converting product data marks the market as not
                        // initialized, even though some products may already be cached.
                        isInitialized = false
                        listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, Code.IAPV4FailMarketConnect, "Amazon response exception. $e"), iapTypeList)
                    }
                }
                else -> {
                    // fail 처리
                    isInitialized = false
                    // Any non-SUCCESSFUL product-data status fails the connect and includes the
                    // status in the message.
                    listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, Code.IAPV4FailMarketConnect, "Amazon response failed. ${it.requestStatus}"), iapTypeList)
                }
            }
        }
    }

    override fun onPause(activity: Activity) {
        LoggerImpl.d("[HiveIAP] Amazon pause")
        // On pause the helper is paused before the base class. On resume the order is reversed,
        // with the base class first.
        amazonStoreHelper.onPause()

        super.onPause(activity)
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        LoggerImpl.d("[HiveIAP] Amazon resume")
        amazonStoreHelper.onResume()
    }

    override fun purchase(marketPid: String, iapPayload: String?, listener: IAPV4PurchaseListener) {
        LoggerImpl.d("[HiveIAP] Amazon purchase")
        internalPurchase(marketPid, iapPayload, listener)
    }

    override fun purchaseSubscription(param: IAPV4PurchaseParam, listener: IAPV4PurchaseListener) {
        LoggerImpl.d("[HiveIAP] Amazon purchaseSubscriptionUpdate")
        // Subscription purchases follow the same path as one-time purchases and use only the pid
        // and payload from the param.
        internalPurchase(param.marketPid, param.iapPayload, listener)
    }

    override fun restore(listener: IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] Amazon restore")
        internalRestore(ProductType.CONSUMABLE, listener)
    }

    override fun restoreSubscription(listener: IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] Amazon restoreSubscription")
        internalRestore(ProductType.SUBSCRIPTION, listener)
    }

    override fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] Amazon transactionFinish : $marketPid")

        // The response status is ignored, and only receipts whose SKU equals marketPid are kept.
        amazonStoreHelper.getPurchaseUpdates { _, pReceiptsList ->
            val receipts = pReceiptsList.filter {
                it.sku == marketPid
            }

            if (receipts.isNotEmpty()) {
                // Only the first matching receipt is reported as fulfilled to Amazon. Any further
                // receipts with the same SKU are left as they are.
                amazonStoreHelper.notifyFulfillment(receipts[0].receiptId)

                val purchasedIapv4Product : IAPV4Product? = getProductInfo(marketPid)
                val iapv4Receipt = if (purchasedIapv4Product != null) {
                    // The user data is built from the helper's current Amazon user id and
                    // marketplace, because the response from this query is not used.
                    AmazonReceipt(
                        purchasedIapv4Product,
                        UserDataBuilder()
                            .setUserId(amazonStoreHelper.currentAmazonUserId)
                            .setMarketplace(amazonStoreHelper.currentMarketPlace)
                            .build(),
                        receipts[0]
                    )
                } else {
                    null
                }

                // Once the receipt is fulfilled, the result is success even when the product
                // lookup failed and the receipt is null.
                IapV4Impl.onTransactionFinish(ResultAPI(), marketPid, iapv4Receipt, listener)
            } else {
                // 보유한 pid 아닐 경우
                IapV4Impl.onTransactionFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, Code.IAPV4FinishMarketPidEmpty, "[HiveIAP] Amazon transactionFinish - not owned purchase item : $marketPid"), marketPid, null, listener)
            }
        }
    }
}
