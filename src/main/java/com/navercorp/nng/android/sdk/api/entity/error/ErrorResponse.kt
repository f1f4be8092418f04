/*
 * Holds an error body whose code and message may arrive as errorCode/errorMessage or code/message;
 * contents is untyped and nullable.
 */
package com.navercorp.nng.android.sdk.api.entity.error

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
@Suppress("unused")
data class ErrorResponse(
    @SerializedName(value = "errorCode", alternate = ["code"])
    val errorCode: Int,
    @SerializedName(value = "errorMessage", alternate = ["message"])
    val errorMessage: String,
    val contents: Any?,
)
