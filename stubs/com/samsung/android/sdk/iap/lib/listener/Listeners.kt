// Stand-in for the Samsung in-app purchase library (not served by any registry): its callbacks.
package com.samsung.android.sdk.iap.lib.listener

import com.samsung.android.sdk.iap.lib.vo.ConsumeVo
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo

fun interface OnConsumePurchasedItemsListener {
    fun onConsumePurchasedItems(errorVo: ErrorVo?, consumeList: ArrayList<ConsumeVo>?)
}

fun interface OnGetOwnedListListener {
    fun onGetOwnedProducts(errorVo: ErrorVo?, ownedList: ArrayList<OwnedProductVo>?)
}

fun interface OnGetProductsDetailsListener {
    fun onGetProducts(errorVo: ErrorVo?, productList: ArrayList<ProductVo>?)
}

fun interface OnPaymentListener {
    fun onPayment(errorVo: ErrorVo?, purchaseVo: PurchaseVo?)
}
