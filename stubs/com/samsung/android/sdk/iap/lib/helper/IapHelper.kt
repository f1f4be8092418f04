// Stand-in for the Samsung in-app purchase library (not served by any registry). There is no
// Galaxy Store on this device: every request answers with an error and no data, so nothing is
// ever paid or owned.
package com.samsung.android.sdk.iap.lib.helper

import android.content.Context
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener
import com.samsung.android.sdk.iap.lib.vo.ErrorVo

class IapHelper private constructor() {
    var operationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION

    fun setShowErrorDialog(show: Boolean) {}

    fun startPayment(itemId: String, passThroughParam: String, listener: OnPaymentListener): Boolean {
        listener.onPayment(ErrorVo(), null)
        return true
    }

    fun getOwnedList(productType: String, listener: OnGetOwnedListListener): Boolean {
        listener.onGetOwnedProducts(ErrorVo(), null)
        return true
    }

    fun getProductsDetails(productIds: String, listener: OnGetProductsDetailsListener): Boolean {
        listener.onGetProducts(ErrorVo(), null)
        return true
    }

    fun consumePurchasedItems(purchaseIds: String, listener: OnConsumePurchasedItemsListener): Boolean {
        listener.onConsumePurchasedItems(ErrorVo(), null)
        return true
    }

    fun dispose() {}

    companion object {
        private val instance = IapHelper()
        @JvmStatic fun getInstance(context: Context) = instance
    }
}
