/*
 * Pairs an outcome code with a message that defaults to the code's name; success is judged from
 * the code's numeric value, so only Success counts.
 */
package com.prilerex.hivecore

data class Result(
    var code: Code = Code.Success
) {
    var message: String = code.name

    enum class Code(val value: Int) {
        Success(0),
        Failed(-100),
        InvalidParameters(-101),
        DecryptionFailed(-102),
        Canceled(-200),
        Timeout(-300),
        Unknown(-9999)
    }

    val isSuccess: Boolean
        get() = code.value >= 0

    val isFailure: Boolean
        get() = !isSuccess

    constructor(code: Code, message: String?): this(code) {
        // A null or blank message falls back to the code name, e.g. Result(Timeout, " ") gets the
        // message "Timeout".
        this.message = (message?.let { if(it.isBlank()) null else it } ?: code.name)
    }

    override fun toString(): String {
        return "Result(code=$code, message=$message)"
    }
}
