/*
 * Subtype of ApiCallException that adds nothing, so callers can tell it apart only by its type.
 */
package com.navercorp.nng.android.sdk.api.exception

class ServerErrorException(
    statusCode: Int,
    errorCode: Int,
    errorMessage: String
) : ApiCallException(statusCode, errorCode, errorMessage)
