/*
 * Connects the shared in-app purchase flow to the Huawei store. marketConnect loads store product
 * details for the configured pids into a cache, and the purchase and transaction-finish paths look
 * products up in that cache. Every store call goes through one HuaweiStoreHelper and answers
 * through a callback. The callback turns the store's outcome into a ResultAPI and, where purchase
 * data allows, a HuaweiReceipt, then hands both to IapV4Impl. Until marketConnect succeeds the
 * cache is empty, so purchases and transaction finishes report missing products.
 */
package com.galvivo.iapv4.huawei

import android.app.Activity
import android.content.Intent
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import com.huawei.hms.iap.entity.InAppPurchaseData
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * HuaweiStore 에 대한 구현 클래스
 */
internal object Huawei : BaseMarketAPI() {
	/**
	 * Single helper that owns every store call; its carrierId and carrierCountry are copied into
	 * each receipt built in this object.
	 */
	private val huaweiStoreHelper = HuaweiStoreHelper()
	/**
	 * Keyed by store product id and filled only by marketConnect; entries are added or replaced on
	 * a later connect but never removed here.
	 */
	private val huaweiStoreProducts = ConcurrentHashMap<String, HuaweiStoreProduct>()
	/**
	 * Set just before the purchase intent is requested and cleared in its callback, so a second
	 * purchase started in between is rejected with IN_PROGRESS.
	 */
	private var isPurchasing = false

	private fun internalPurchase(
		marketPid: String,
		iapPayload: String?,
		listener: IAPV4.IAPV4PurchaseListener
	) {
		// This rejection returns before touching the flag, so the purchase already running keeps
		// ownership of it.
		if (isPurchasing) {
			LoggerImpl.e("[HiveIAP] Huawei purchase error: now Purchasing!")
			IapV4Impl.onPurchaseFinish(
				ResultAPI(
					ResultAPI.IN_PROGRESS,
					ResultAPI.Code.IAPV4InProgressPurchasing,
					"[HiveIAP] Huawei purchase error: now Purchasing!"
				), null, listener
			)
			return
		}

		// Both the shared product info and the cached Huawei product are needed, and the cache is
		// only consulted when the shared info exists.
		val targetProduct = getProductInfo(marketPid)
		val targetStoreProduct = if (targetProduct != null) {
			LoggerImpl.i("[HiveIAP] Huawei purchase marketPid: $marketPid")
			huaweiStoreProducts[marketPid]
		} else {
			null
		}
		// A blank pid or a product missing from either source ends with INVALID_PARAM, and the
		// flag is never set.
		if (marketPid.isBlank() || targetProduct == null || targetStoreProduct == null) {
			LoggerImpl.wL("[HiveIAP] Huawei purchase error: need product info for market pid: $marketPid, $targetProduct, $targetStoreProduct")
			LoggerImpl.wR("[HiveIAP] Huawei purchase error: need product info for market pid:")
			IapV4Impl.onPurchaseFinish(
				ResultAPI(
					ResultAPI.INVALID_PARAM,
					ResultAPI.Code.IAPV4EmptyParamMarketPID,
					"[HiveIAP] Huawei purchase error: need product info for market pid: $marketPid, $targetProduct, $targetStoreProduct"
				), null, listener
			)
			return
		}

		LoggerImpl.iL("[HiveIAP] Huawei purchase: $marketPid, iapPayload: $iapPayload")
		LoggerImpl.iR("[HiveIAP] Huawei purchase: $marketPid")
		isPurchasing = true

		// the account uuid is sent to the store as the purchase payload
		val payload = JSONObject().put(HiveKeys.KEY_account_uuid, HiveLifecycle.account.getAccountUuid()).toString()
		// The caller's iapPayload is not sent to the store; it only travels into the receipt,
		// while the store receives the account uuid payload built above.
		huaweiStoreHelper.createPurchaseIntent(
			targetStoreProduct.huaweiProduct,
			payload,
		) { isSuccess, message, purchaseIntentResult ->
			val result: ResultAPI
			// If the helper fails or returns no result, the return-code mapping is skipped and the
			// purchase fails with IAPV4FailPayment and the helper's message.
			val receipt: HuaweiReceipt? = if (isSuccess && purchaseIntentResult != null) {
				when (purchaseIntentResult.returnCode) {
					// Only return code 0 produces a receipt. 60000 maps to CANCELED, 60051 to
					// NEED_RESTORE, and -1 or any other code to RESPONSE_FAIL; an unlisted code
					// such as 123 appears in the message as "failed.(123): ...".
					0 -> {
						result = ResultAPI()
						HuaweiReceipt(
							market.iapType,
							targetProduct,
							purchaseIntentResult.inAppPurchaseData,
							purchaseIntentResult.inAppDataSignature,
							huaweiStoreHelper.carrierId,
							huaweiStoreHelper.carrierCountry,
							iapPayload,
							false
						)
					}

					-1 -> {
						result = ResultAPI(
							ResultAPI.RESPONSE_FAIL,
							ResultAPI.Code.IAPV4FailPayment,
							"[HiveIAP] Huawei purchase failed. ${purchaseIntentResult.errMsg}"
						)
						null
					}

					60000 -> {
						result = ResultAPI(
							ResultAPI.CANCELED,
							ResultAPI.Code.IAPV4CancelPayment,
							"[HiveIAP] Huawei purchase canceled. ${purchaseIntentResult.errMsg}"
						)
						null
					}

					60051 -> {
						result = ResultAPI(
							ResultAPI.NEED_RESTORE,
							ResultAPI.Code.IAPV4NeedRestore,
							"[HiveIAP] Huawei need restore. ${purchaseIntentResult.errMsg}"
						)
						null
					}

					else -> {
						result = ResultAPI(
							ResultAPI.RESPONSE_FAIL,
							ResultAPI.Code.IAPV4FailPayment,
							"[HiveIAP] Huawei purchase failed.(${purchaseIntentResult.returnCode}): ${purchaseIntentResult.errMsg}"
						)
						null
					}
				}
			} else {
				val errorMessage = "[HiveIAP] Huawei purchase failed: $message"
				LoggerImpl.w(errorMessage)
				result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailPayment, errorMessage)
				null
			}
			// The flag is cleared before the listener is notified, so a listener that starts
			// another purchase from its callback is not rejected as in progress.
			isPurchasing = false

			IapV4Impl.onPurchaseFinish(result, receipt, listener)
		}
	}

	/**
	 * priceType is 0 from restore and 2 from restoreSubscription. Each owned purchase is a triple
	 * of product id, purchase data and signature, in the order the receipt constructor takes them.
	 */
	private fun internalRestore(priceType: Int, listener: IAPV4.IAPV4RestoreListener) {
		huaweiStoreHelper.obtainOwnedPurchases(
			priceType,
		) { isSuccess, message, ownedPurchases ->
			var result: ResultAPI
			var receipts: ArrayList<IAPV4.IAPV4Receipt>? = null
			if (isSuccess) {
				receipts = ArrayList()
				// Success with no owned purchases yields RESTORE_NOT_OWNED with an empty list;
				// receipts stay null only when the store query fails.
				if (ownedPurchases.isEmpty()) {
					result = ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore)
				} else {
					for (purchaseData in ownedPurchases) {
						// Owned purchases with no shared product info are dropped silently. For
						// example, three owned items with one unknown id give two receipts and a
						// success result.
						val targetProduct = getProductInfo(purchaseData.first)
						if (targetProduct != null) {
							receipts.add(
								HuaweiReceipt(
									market.iapType,
									targetProduct,
									purchaseData.second,
									purchaseData.third,
									huaweiStoreHelper.carrierId,
									huaweiStoreHelper.carrierCountry
								)
							)
						}
					}
					// If every owned purchase was dropped, the result is RESTORE_NOT_OWNED rather
					// than success.
					result = if (receipts.isEmpty()) {
						ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore)
					} else {
						ResultAPI()
					}
				}
			} else {
				result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailToRestore, "[HiveIAP] Huawei restore failed. $message")
			}

			IapV4Impl.onRestoreFinish(result, receipts, listener)
		}
	}

	/**
	 * Passes only the cached in-app products, copied into a new list, so later cache updates do
	 * not change what is handed over.
	 */
	override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
		LoggerImpl.d("[HiveIAP] Huawei getProductInfo")
		// price type 0: in-app products
		internalProductInfo("Huawei", ArrayList(huaweiStoreProducts.values.filter {
			it.huaweiProduct.priceType == 0
		}), listener)
	}

	override fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
		LoggerImpl.d("[HiveIAP] Huawei getSubscriptionProductInfo")
		// price type 2: subscriptions
		internalSubscriptionProductInfo("Huawei", ArrayList(huaweiStoreProducts.values.filter {
			it.huaweiProduct.priceType == 2
		}), listener)
	}

	/**
	 * Checks the environment first, then fetches product details. isInitialized becomes true only
	 * after both steps succeed and every product is cached.
	 */
	override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
		LoggerImpl.d("[Huawei] Huawei marketConnect")

		// The support list holds just this market's iap type and is returned on every outcome,
		// failures included.
		val supportList = arrayListOf(market.iapType)

		// With no pids configured, the store is never asked, and the failure carries the NETWORK
		// response type.
		if (market.marketPidList.isEmpty() && market.marketSubscriptionPidList.isEmpty()
		) {
			LoggerImpl.e("[HiveIAP] Huawei pids is nothing.")
			isInitialized = false
			listener.onIAPV4MarketInfo(
				ResultAPI(
					ResultAPI.NETWORK,
					ResultAPI.Code.IAPV4FailMarketConnect,
					"[HiveIAP] Huawei pids is nothing."
				), supportList
			)
			return
		}
		huaweiStoreHelper.isHuaweiEnvReady { isEnvReady ->
			if (isEnvReady) {
				huaweiStoreHelper.obtainProductInfo(
					market.marketPidList,
					market.marketSubscriptionPidList
				) { isSuccess, consumables, subscriptions ->
					if (isSuccess) {
						// If an exception is thrown while caching, products already stored before
						// it stay in the map even though the connect is reported as failed.
						try {
							consumables.forEach { product ->
								huaweiStoreProducts[product.productId] = HuaweiStoreProduct(product).apply {
									LoggerImpl.d("[HiveIAP] Huawei consumable StoreProduct:\n ${this}")
								}
							}
							subscriptions.forEach { product ->
								huaweiStoreProducts[product.productId] = HuaweiStoreProduct(product).apply {
									LoggerImpl.d("[HiveIAP] Huawei subscription StoreProduct:\n ${this}")
								}
							}
							isInitialized = true
							listener.onIAPV4MarketInfo(ResultAPI(), supportList)
						} catch (e: Exception) {
							val message = "[HiveIAP] Huawei obtain ProductInfo exception($e)."
							LoggerImpl.e(message)
							isInitialized = false
							listener.onIAPV4MarketInfo(
								ResultAPI(
									ResultAPI.RESPONSE_FAIL,
									ResultAPI.Code.IAPV4FailMarketConnect,
									message
								), supportList
							)
						}
					} else {
						LoggerImpl.e("[HiveIAP] Huawei obtain ProductInfo failed.")
						isInitialized = false
						listener.onIAPV4MarketInfo(
							ResultAPI(
								ResultAPI.RESPONSE_FAIL,
								ResultAPI.Code.IAPV4FailMarketConnect,
								"[HiveIAP] Huawei obtain ProductInfo failed."
							), supportList
						)
					}
				}
			} else {
				LoggerImpl.e("[HiveIAP] Huawei env not ready.")
				isInitialized = false
				listener.onIAPV4MarketInfo(
					ResultAPI(
						ResultAPI.RESPONSE_FAIL,
						ResultAPI.Code.IAPV4FailMarketConnect,
						"[HiveIAP] Huawei env not ready."
					), supportList
				)
			}
		}
	}

	/**
	 * Every activity result is forwarded to the helper unchanged, with no request code filtering
	 * here.
	 */
	override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
		huaweiStoreHelper.onActivityResult(activity, requestCode, resultCode, data)
	}

	override fun purchase(marketPid: String, iapPayload: String?, listener: IAPV4.IAPV4PurchaseListener) {
		internalPurchase(marketPid, iapPayload, listener)
	}

	/**
	 * Of the purchase parameters, only marketPid and iapPayload are used, so subscriptions follow
	 * the same path as in-app purchases.
	 */
	override fun purchaseSubscription(param: IAPV4.IAPV4PurchaseParam, listener: IAPV4.IAPV4PurchaseListener) {
		LoggerImpl.d("[HiveIAP] Huawei purchaseSubscription: $param")
		internalPurchase(param.marketPid, param.iapPayload, listener)
	}

	override fun restore(listener: IAPV4.IAPV4RestoreListener) {
		LoggerImpl.d("[HiveIAP] Huawei restore")
		internalRestore(0, listener)
	}

	override fun restoreSubscription(listener: IAPV4.IAPV4RestoreListener) {
		LoggerImpl.d("[HiveIAP] Huawei restoreSubscription")
		internalRestore(2, listener)
	}

	/**
	 * Subscriptions finish without a store call. Other products are consumed on the store, which
	 * needs the purchase token of an owned purchase for the pid.
	 */
	override fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) {
		LoggerImpl.d("[HiveIAP] Huawei transactionFinish : $marketPid")

		val storeProduct = huaweiStoreProducts[marketPid]

		if (storeProduct != null) {
			// price type 2: subscriptions
			if (storeProduct.huaweiProduct.priceType == 2) {
				LoggerImpl.d("[HiveIAP] Huawei transactionFinish subscription : $marketPid")
				// return 성공.
				IapV4Impl.onTransactionFinish(ResultAPI(), marketPid, null, listener)
			} else {
				// consume product.
			huaweiStoreHelper.obtainOwnedPurchases(storeProduct.huaweiProduct.priceType) { isSuccess, message, result ->
				val purchasedProducts = ArrayList<Triple<String, String, String>>()
				// The owned list is filtered by pid before isSuccess is checked; a failed query
				// still ends in the not-owned branch below.
				result.forEach {
					if (it.first == marketPid) {
						purchasedProducts.add(it)
					}
				}

				if (isSuccess && purchasedProducts.isNotEmpty()) {
					try {
						// Only the first matching purchase is consumed. If parsing its data to get
						// the token throws, the error is caught below and reported as
						// IAPV4ResponseError.
						val inAppPurchaseData = InAppPurchaseData(purchasedProducts[0].second)
							huaweiStoreHelper.consumeOwnedPurchase(inAppPurchaseData.purchaseToken) { isSuccess, message ->
							var receipt: HuaweiReceipt? = null
							if (isSuccess) {
								// A successful consume is reported as success even when the shared
								// product info is missing; the receipt is then null.
								val product = getProductInfo(marketPid)
									if (product != null) {
										receipt = HuaweiReceipt(
											market.iapType,
											product,
											purchasedProducts[0].second,
											purchasedProducts[0].third,
											huaweiStoreHelper.carrierId,
											huaweiStoreHelper.carrierCountry
										)
								}
								IapV4Impl.onTransactionFinish(ResultAPI(), marketPid, receipt, listener)
							} else {
								val finishMessage = "[HiveIAP] Huawei transactionFinish failed : $message"
									LoggerImpl.w(finishMessage)
								IapV4Impl.onTransactionFinish(
									ResultAPI(
										ResultAPI.RESPONSE_FAIL,
										ResultAPI.Code.IAPV4ResponseError,
											finishMessage
									), marketPid, null, listener
								)
							}
						}
					} catch (e: Exception) {
							val finishMessage = "[HiveIAP] Huawei transactionFinish (exception)- $e : $marketPid"
						LoggerImpl.w(finishMessage)
						IapV4Impl.onTransactionFinish(
							ResultAPI(
								ResultAPI.RESPONSE_FAIL,
								ResultAPI.Code.IAPV4ResponseError,
								finishMessage
							), marketPid, null, listener
						)
					}
				} else {
						// No matching owned purchase, or a failed query, is reported as
						// IAPV4FinishMarketPidEmpty with the store message attached.
						val finishMessage = "[HiveIAP] Huawei transactionFinish - not owned purchase item : $marketPid, ($message)"
					LoggerImpl.w(finishMessage)
					IapV4Impl.onTransactionFinish(
						ResultAPI(
							ResultAPI.RESPONSE_FAIL,
							ResultAPI.Code.IAPV4FinishMarketPidEmpty,
								finishMessage
						), marketPid, null, listener
					)
				}

			}
		}
		} else {
			// product not exist.
			val message = "[HiveIAP] Huawei transactionFinish - store product missing : $marketPid"
			// A pid missing from the cache, for example before marketConnect has succeeded, ends
			// with IAPV4ProductNotExist and no store call.
			LoggerImpl.w(message)
			IapV4Impl.onTransactionFinish(
				ResultAPI(
					ResultAPI.RESPONSE_FAIL,
					ResultAPI.Code.IAPV4ProductNotExist,
					message
				), marketPid, null, listener
			)
		}
	}
}
