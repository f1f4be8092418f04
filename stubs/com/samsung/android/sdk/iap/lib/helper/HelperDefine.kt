// Stand-in for the Samsung in-app purchase library (not served by any registry).
package com.samsung.android.sdk.iap.lib.helper

object HelperDefine {
    enum class OperationMode { OPERATION_MODE_PRODUCTION, OPERATION_MODE_TEST }
}
