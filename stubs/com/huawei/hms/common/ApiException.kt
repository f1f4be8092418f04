// Stand-in for Huawei's HMS base (not served by any registry): a failed HMS call with its status code.
package com.huawei.hms.common

open class ApiException(val statusCode: Int, message: String? = null) : Exception(message ?: "HMS status $statusCode")
