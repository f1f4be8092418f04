// Stand-in for the Samsung in-app purchase library (not served by any registry): an error report.
package com.samsung.android.sdk.iap.lib.vo

class ErrorVo {
    var errorCode: Int = IapNoStore
        private set
    var errorString: String = "Galaxy Store not installed"
        private set
    var errorDetailsString: String? = null

    fun setError(errorCode: Int, errorString: String) {
        this.errorCode = errorCode
        this.errorString = errorString
    }

    fun dump() = "errorCode: $errorCode, errorString: $errorString, errorDetails: $errorDetailsString"

    companion object {
        /** The store is missing on this device. */
        const val IapNoStore = -1000
    }
}
