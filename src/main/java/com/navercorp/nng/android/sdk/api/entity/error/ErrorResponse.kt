package com.navercorp.nng.android.sdk.api.entity.error

import androidx.annotation.Keep
import unnamed.JsonField

@Keep
@Suppress("unused")
data class ErrorResponse(
    @JsonField(value = "errorCode", alternate = ["code"])
    val errorCode: Int,
    @JsonField(value = "errorMessage", alternate = ["message"])
    val errorMessage: String,
    val contents: Any?,
)
