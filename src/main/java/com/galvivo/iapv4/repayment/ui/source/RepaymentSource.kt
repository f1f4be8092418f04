/*
 * Holds one screen's repayment items plus their guide and inquiry texts, and derives sortedList
 * for display. sortedList lists items off the purchase path first, then one purchase-path item per
 * market, store, OS and refund-store combination; getRemainCount gives how many items share that
 * combination. init, mergeTo and setTo rebuild sortedList, but assigning itemList or
 * selectedMarketIds directly leaves it stale.
 */
package com.galvivo.iapv4.repayment.ui.source

import com.galvivo.iapv4.repayment.ui.model.RepaymentItem
import com.galvivo.iapv4.repayment.ui.model.RepaymentState

class RepaymentSource(
    var selectedMarketIds: Set<Int> = setOf(),
    var inquiryUrl: String = "",
    var csCode: String = "",
    var itemList: MutableList<RepaymentItem> = mutableListOf(),
    var guideTitle: String = "",
    var guideContent: String = ""
) {
    val sortedList = mutableListOf<RepaymentItem>()

    init {
        // 생성시 정렬 데이터 생성
        sortData()
    }

    private fun sortData() {

        sortedList.clear()

        // 구입경로 아닌 데이터 먼저 추가
        sortedList.addAll(itemList.filter { !isPurchasePathItem(it) })

        // 구입 경로 데이터는 마켓ID, 스토어구분, OS구분, 환불대상 스토어구분 기준 uniq 처리
        val uniq = mutableSetOf<String>()
        // Only the first item per key is kept: two items keyed "5|A|B|C" give one row.
        itemList.filter { isPurchasePathItem(it) }.forEach {
            if (uniq.add("${it.marketId}|${it.store}|${it.os}|${it.refundStore}")) {
                sortedList.add(it)
            }
        }
    }

    /**
     * Items of unselected markets are always purchase-path; a selected-market item is one only
     * when it is neither Require nor Complete and its app ID does not match, e.g. selected market,
     * Impossible, no match gives true.
     */
    fun isPurchasePathItem(item: RepaymentItem): Boolean = if (selectedMarketIds.contains(item.marketId)) {
        // 선택 마켓
        val complete = item.state == RepaymentState.Require || item.state == RepaymentState.Complete
        !complete && !item.isAppIdMatch
    } else {
        true
    }

    /**
     * Matches by data-class equality over every constructor field, state included; a null target
     * or no match gives null.
     */
    fun getItem(target: RepaymentItem?): RepaymentItem? {
        return target?.let {
            itemList.find { t -> t == it }
        }
    }

    fun getRequireItem(pid: String): RepaymentItem? {
        return itemList.find {
            selectedMarketIds.contains(it.marketId) && pid == it.marketPid && it.state == RepaymentState.Require
        }
    }

    /**
     * Both lists are searched by refundIndex; a missing item is ignored.
     */
    fun changeItemState(item: RepaymentItem, changeState: RepaymentState) {
        itemList.find { it.refundIndex == item.refundIndex }?.let {
            it.state = changeState
        }
        sortedList.find { it.refundIndex == item.refundIndex }?.let {
            it.state = changeState
        }
    }

    /**
     * An empty list counts as fully complete.
     */
    fun isFullComplete(): Boolean = if(itemList.isEmpty()) {
        true
    } else {
        itemList.all { it.state == RepaymentState.Complete }
    }

    fun getFullCount(): Int = itemList.size

    fun getCompleteCount(): Int = itemList.filter { it.state == RepaymentState.Complete }.size

    fun getMarketCount(): Int {
        // The marketId comparator makes the set count distinct markets: IDs 1, 1, 2 give 2.
        return itemList.toSortedSet(compareBy { it.marketId }).size
    }

    fun getRemainCount(marketId: Int, store: String, os: String, refundStore: String): Int {
        if(itemList.isEmpty()) {
            return 0
        }

        return itemList.filter {
            isPurchasePathItem(it) &&
                    it.marketId == marketId &&
                    it.store == store &&
                    it.os == os &&
                    it.refundStore == refundStore
        }.size
    }

    /**
     * Blank fields take the source's values. Items missing from the new list are marked Complete
     * and appended to source.itemList itself, which this then adopts: old 1, 2 and new 2, 3 give
     * 2, 3, 1 with 1 complete.
     */
    fun mergeTo(source: RepaymentSource) {
        if(selectedMarketIds.isEmpty()) {
            selectedMarketIds = source.selectedMarketIds
        }

        if(inquiryUrl.isBlank()) {
            inquiryUrl = source.inquiryUrl
        }

        if(csCode.isBlank()) {
            csCode = source.csCode
        }

        if(guideTitle.isBlank()) {
            guideTitle = source.guideTitle
        }

        if(guideContent.isBlank()) {
            guideContent = source.guideContent
        }

        // 새 목록에 없는 항목은 완료 처리 후 새 목록에 추가
        itemList.forEach { item ->
            if (source.itemList.find { t -> t.refundIndex == item.refundIndex } == null) {
                item.state = RepaymentState.Complete
                source.itemList.add(item)
            }
        }

        itemList = source.itemList

        sortData()
    }

    /**
     * Replaces every field with the source's, then rebuilds sortedList.
     */
    fun setTo(source: RepaymentSource) {
        selectedMarketIds = source.selectedMarketIds
        inquiryUrl = source.inquiryUrl
        csCode = source.csCode
        itemList = source.itemList
        guideTitle = source.guideTitle
        guideContent = source.guideContent

        sortData()
    }
}
