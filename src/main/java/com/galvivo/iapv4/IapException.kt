/*
 * Wraps a ResultAPI in an exception: the exception message is the result's message, and any cause
 * passed in is kept as the cause. The secondary constructors build the ResultAPI from a code and
 * either a message or an exception, whose toString() then becomes the message.
 */
package com.galvivo.iapv4

import com.galvivo.ResultAPI

class IapException @JvmOverloads constructor(iapResult: ResultAPI, e: Exception? = null) : Exception(iapResult.message, e) {
    constructor(resultCode: Int, code: ResultAPI.Code, e: Exception) : this(
        ResultAPI(resultCode, code, e.toString()), e
    )

    constructor(resultCode: Int, code: ResultAPI.Code, resultMsg: String) : this(
        ResultAPI(
            resultCode,
            code,
            resultMsg
        )
    )

    constructor(resultCode: Int, code: ResultAPI.Code, resultMsg: String, e: Exception) : this(
        ResultAPI(resultCode, code, resultMsg), e)

    /**
     * Callers can read the result anywhere, but only code in this module can replace it.
     */
    var iapResult = iapResult
        internal set
}
