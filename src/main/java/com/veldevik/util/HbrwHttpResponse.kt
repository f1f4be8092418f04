/*
 * Result of an HTTP call: success body, or error message with optional status code.
 */
package com.veldevik.util

sealed class HbrwHttpResponse {
    data class Success(val response: String) : HbrwHttpResponse()
    data class Error(val errorMessage: String, val statusCode: Int? = null) : HbrwHttpResponse()
}
