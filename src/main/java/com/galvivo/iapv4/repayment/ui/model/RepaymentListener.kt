package com.galvivo.iapv4.repayment.ui.model

/**
 * What the repayment screen reports back to Repayment.
 */
interface RepaymentListener {
    fun onDestroy()
    fun onInquiry(url: String)
    fun onRepayment(item: RepaymentItem)
    fun onStartGame()
    fun onRefresh()
}
