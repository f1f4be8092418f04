/*
 * Holds the property key names and the string values used to record the selected market, with each
 * market value taken from the matching IAP.IAPType entry.
 */
package com.galvivo.iapv2

import com.galvivo.IAP

internal object IAPV2Keys {
    const val SELECTED_MARKET_PROPERTY = "iap.selected_market"
    const val PURCHASE_TRANSACTION_INFO_PROPERTY = "iap.purchase_transaction_info"

    /* 마켓 정보 */
    val SELECTED_MARKET_VALUE_HIVE_LEBI = IAP.IAPType.HIVE_LEBI.getStringValue()
    val SELECTED_MARKET_VALUE_GOOGLE_PLAYSTORE = IAP.IAPType.GOOGLE_PLAYSTORE.getStringValue()
    val SELECTED_MARKET_VALUE_APPLE_APPSTORE = IAP.IAPType.APPLE_APPSTORE.getStringValue()
}
