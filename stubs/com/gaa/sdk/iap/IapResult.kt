// Stand-in for the ONE store in-app purchase SDK (vendor repository only): the answer of a request.
package com.gaa.sdk.iap

class IapResult private constructor(val responseCode: Int, val message: String?) {
    val isSuccess: Boolean get() = responseCode == RESULT_OK
    val isFailure: Boolean get() = !isSuccess

    class Builder {
        private var responseCode = RESULT_OK
        private var message: String? = null
        fun setResponseCode(code: Int) = apply { responseCode = code }
        fun setMessage(message: String?) = apply { this.message = message }
        fun build() = IapResult(responseCode, message)
    }

    companion object {
        const val RESULT_OK = 0
        const val RESULT_SERVICE_UNAVAILABLE = 2
        @JvmStatic fun newBuilder() = Builder()
    }
}
