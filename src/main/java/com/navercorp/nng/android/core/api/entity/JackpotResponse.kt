package com.navercorp.nng.android.core.api.entity

import androidx.annotation.Keep

@Keep
data class JackpotResponse(val code: Int?, val message: String?)
