/*
 * States a repayment item can hold; only Require and Complete are checked elsewhere.
 */
package com.galvivo.iapv4.repayment.ui.model

enum class RepaymentState(value: Int) {
    Require(1),
    Complete(2),
    Impossible(9),;
}
