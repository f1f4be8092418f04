package com.galvivo.iapv4.repayment.ui.model

/**
 * Equality covers every field, including the mutable state, so changing state changes equals and
 * hashCode.
 */
data class RepaymentItem(
    val refundIndex: Int, // 환불요청번호
    val marketId: Int, // 환불처리마켓ID
    val marketName: String, // 환불처리마켓명
    val marketPid: String, // 리페이먼트 대상 결제 인앱상품PID
    val title: String, // 표시용 상품명(환불대상제품명)
    val displayPrice: String, // 표시용 현지화 가격
    val refundTime: String, // 환불요청일시
    val quantity: Int, // 구입제품 수량
    var state: RepaymentState,
    val os: String = "", // 구입제품 OS구분
    val store: String = "", // 구입제품 스토어구분
    val refundStore: String = "", // 환불대상 스토어구분
    val isAppIdMatch: Boolean = false, // 앱ID 일치 여부
)
