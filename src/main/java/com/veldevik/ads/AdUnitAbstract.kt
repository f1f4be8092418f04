/*
 * Shared ad unit state: unit id, log tag, loading flag and event callback.
 */
package com.veldevik.ads

abstract class AdUnitAbstract(var mAdUnitId: String?) {
    open var mTag: String = "HiveAdUnitAbstract"
    var mIsLoading: Boolean = false
    var mCallBack: ((String, String) -> Unit)? = null
}
