/*
 * Serializable purchase-log entry queued for upload: target URL, JSON body, optional revenue data.
 */
package com.galvivo.iapv4

import com.galvivo.Analytics
import java.io.Serializable

internal data class IapV4LogRequestData(val url: String, val originalJson: String, val analyticsRevenue: Analytics.AnalyticsRevenue?) : Serializable
