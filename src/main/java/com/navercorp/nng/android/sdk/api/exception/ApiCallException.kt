/*
 * Base IOException for failed API calls; keeps status code, error code and message as fields and
 * formats all three into the exception message.
 */
package com.navercorp.nng.android.sdk.api.exception

import java.io.IOException

open class ApiCallException(
    val statusCode: Int,
    val errorCode: Int,
    val errorMessage: String
) : IOException("statusCode=%d, errorCode=%d, errorMessage=%s".format(
    statusCode,
    errorCode,
    errorMessage
))
