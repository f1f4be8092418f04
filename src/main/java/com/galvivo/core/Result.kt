/*
 * Pairs a Code with a message that defaults to the code's name, and judges success solely by the
 * code's value: zero or above succeeds, and every defined negative code fails.
 */
package com.galvivo.core

/**
 * message is declared in the body, so the data class equals, hashCode and copy ignore it and look
 * only at code.
 */
data class Result(var code: Code = Code.Success) {
    var message : String = code.name

    constructor(code: Code, message: String?) : this(code = code) {
        // Null or blank text falls back to the name, e.g. (Timeout, " ") gives the message
        // "Timeout".
        this.message = if (message.isNullOrBlank()) {
            code.name
        } else {
            message
        }
    }

    override fun toString(): String {
        return buildString {
            append("Result(")
            append("code=$code")
            append(", message=$message)")
        }
    }

    val isFailure: Boolean
        get() = isSuccess.not()

    val isSuccess: Boolean
        get() = code.value >= 0

    enum class Code(
        val value: Int
    ) {
        /* Service Result Code */
        /* 0      : Success */
        Success(0),
        /* -100 ~ : Failed */
        Failed(-100),
        InvalidParameters(-101),
        DecryptionFailed(-102),
        /* -200 ~ : Canceled */
        Canceled(-200),
        /* -300 ~ : Timeout */
        Timeout(-300),
        /* -400 ~ : NotConnected (configuration) */
        NotConnected(-400),
        /* -9999 : etc.. */
        Unknown(-9999),
    }
}
