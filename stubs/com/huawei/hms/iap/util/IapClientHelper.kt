// Stand-in for Huawei's in-app purchase kit (HMS, not served by any registry): reads the answer
// code and message out of a result intent.
package com.huawei.hms.iap.util

import android.content.Intent
import com.huawei.hms.iap.entity.OrderStatusCode

object IapClientHelper {
    @JvmStatic fun parseRespCodeFromIntent(data: Intent?): Int =
        data?.getIntExtra("returnCode", OrderStatusCode.ORDER_HMS_NOT_SUPPORT) ?: OrderStatusCode.ORDER_HMS_NOT_SUPPORT

    @JvmStatic fun parseRespMessageFromIntent(data: Intent?): String? = data?.getStringExtra("errMsg")
}
