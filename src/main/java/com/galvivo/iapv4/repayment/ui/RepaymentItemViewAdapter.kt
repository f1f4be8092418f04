/*
 * Binds RepaymentSource.sortedList to RecyclerView rows and passes button taps on to the
 * RepaymentListener. onBindViewHolder uses selectedMarketIds, the item's state and isAppIdMatch to
 * pick one of three row forms. A row can offer a repayment button, show a disabled
 * unavailable-product row, or collapse to a single disabled button with a remaining count from
 * getRemainCount. Button drawables and colours are resolved from theme attributes on every bind.
 * Each holder keeps its bound item, so the tap handler set up once per holder reports whichever
 * item is bound at the time.
 */
package com.galvivo.iapv4.repayment.ui

import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.IAPV4
import com.galvivo.iapv4.repayment.ui.model.RepaymentItem
import com.galvivo.iapv4.repayment.ui.model.RepaymentListener
import com.galvivo.iapv4.repayment.ui.model.RepaymentState
import com.galvivo.iapv4.repayment.ui.source.RepaymentSource
import com.galvivo.ui.R
import com.galvivo.ui.effect.setTouchEffect

/**
 * The adapter reads dataSource on every bind and count, so a change to the source must be followed
 * by notifying the adapter; when listener is null, taps are ignored.
 */
class RepaymentItemViewAdapter(
    private val activity: Activity,
    private val dataSource: RepaymentSource,
    val listener: RepaymentListener?
) : RecyclerView.Adapter<RepaymentItemViewAdapter.RepaymentItemViewHolder>() {
    //----------------------------------------------------------------------------------------------
    // Override
    //----------------------------------------------------------------------------------------------
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RepaymentItemViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(com.galvivo.iapv4.repayment.R.layout.hive_repayment_rectangle_2_item, parent, false)
        return RepaymentItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RepaymentItemViewHolder, position: Int) {
        // position indexes sortedList directly, so binding and getItemCount must see the same
        // list.
        val item = dataSource.sortedList[position]

        val isSelectedMarketId = dataSource.selectedMarketIds.contains(item.marketId)
        val isRepaymentRequireOrComplete =
            item.state == RepaymentState.Require || item.state == RepaymentState.Complete

        // First case: a selected market whose item is Require or Complete shows the title, refund
        // time and an action button.
        if (isSelectedMarketId && isRepaymentRequireOrComplete) {
            holder.title.visibility = View.VISIBLE
            holder.title.text = item.title
            holder.refundTime.visibility = View.VISIBLE
            holder.refundTime.text = item.refundTime
            // Complete rows get a disabled sub-style button labelled with the completed text.
            if (item.state == RepaymentState.Complete) {
                holder.button.isEnabled = false
                holder.button.background = ContextCompat.getDrawable(
                    activity, TypedValue().also {
                        activity.theme.resolveAttribute(R.attr.hiveDefaultPopupSubDisableButton, it, true)
                    }.resourceId
                )
                holder.button.setTextColor(
                    ContextCompat.getColor(
                        activity, TypedValue().also {
                            activity.theme.resolveAttribute(R.attr.fontPopupSub, it, true)
                        }.resourceId
                    )
                )
                holder.button.text =
                    activity.getString(com.galvivo.iapv4.repayment.R.string.hive_repayment_repayment_complete)
            } else {
                // Require rows get an enabled main-style button with two lines: displayPrice, then
                // the repayment text.
                holder.button.isEnabled = true
                holder.button.background = ContextCompat.getDrawable(
                    activity, TypedValue().also {
                        activity.theme.resolveAttribute(R.attr.hiveDefaultPopupMainButton, it, true)
                    }.resourceId
                )

                holder.button.setTextColor(
                    ContextCompat.getColor(
                        activity, TypedValue().also {
                            activity.theme.resolveAttribute(R.attr.commonWhite, it, true)
                        }.resourceId
                    )
                )
                holder.button.text =
                    "${item.displayPrice}\n${activity.getString(com.galvivo.iapv4.repayment.R.string.hive_repayment_repayment)}"
            }
        } else if (isSelectedMarketId && item.isAppIdMatch) {
            holder.title.visibility = View.VISIBLE
            holder.title.text = activity.getString(com.galvivo.iapv4.repayment.R.string.hive_repayment_unavailable_product)
            holder.refundTime.visibility = View.VISIBLE
            holder.refundTime.text = item.refundTime
            holder.button.isEnabled = false
            holder.button.background = ContextCompat.getDrawable(
                activity, TypedValue().also {
                    activity.theme.resolveAttribute(R.attr.hiveDefaultPopupSubDisableButton, it, true)
                }.resourceId
            )
            holder.button.setTextColor(
                ContextCompat.getColor(
                    activity, TypedValue().also {
                        activity.theme.resolveAttribute(
                            com.galvivo.iapv4.repayment.R.attr.com_galvivo_repayment_item_non_payable_product_font,
                            it, true
                        )
                    }.resourceId
                )
            )
            holder.button.text =
                activity.getString(com.galvivo.iapv4.repayment.R.string.hive_repayment_non_payable_product)
        } else {
            holder.title.visibility = View.GONE
            holder.refundTime.visibility = View.GONE
            holder.button.isEnabled = false
            holder.button.background = ContextCompat.getDrawable(
                activity, TypedValue().also {
                    activity.theme.resolveAttribute(R.attr.hiveDefaultPopupSubDisableButton, it, true)
                }.resourceId
            )
            holder.button.setTextColor(
                ContextCompat.getColor(
                    activity, TypedValue().also {
                        activity.theme.resolveAttribute(R.attr.fontPopupMain, it, true)
                    }.resourceId
                )
            )
            // The count is looked up by the combination of marketId, store, os and refundStore.
            val remainCount = dataSource.getRemainCount(item.marketId, item.store, item.os, item.refundStore)
            val cases = activity.getString(com.galvivo.iapv4.repayment.R.string.hive_repayment_cases)
            // A blank os gives an empty string; otherwise it is wrapped in parentheses, so os X
            // becomes (X).
            val os = item.os.takeIf(String::isNotBlank)?.let { "($it)" } ?: ""
            val store = if (item.store.isNotBlank()) "${item.store} " else ""
            // Only HIVESTORE puts the store name first: with store A, refundStore B and os X this
            // gives "A B(X)", and other markets give "B(X)".
            val storeText = if (IAPV4.IAPV4Type.findValue(item.marketId) == IAPV4.IAPV4Type.HIVESTORE) {
                StringBuilder(store).append(item.refundStore).append(os).toString()
            } else {
                "${item.refundStore}$os"
            }
            // The label ends with the count and the cases string in parentheses, for example "B(X)
            // (3 …)".
            holder.button.text = "$storeText ($remainCount $cases)"
        }

        // The item is set last so that the holder's tap handler reports it; a recycled holder
        // overwrites it on the next bind.
        holder.item = item
    }

    override fun getItemCount() = dataSource.sortedList.size

    //----------------------------------------------------------------------------------------------
    // Custom View Holder
    //----------------------------------------------------------------------------------------------
    inner class RepaymentItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Null until the first bind, so a tap before then does nothing.
         */
        var item: RepaymentItem? = null

        val title: TextView =
            itemView.findViewById(com.galvivo.iapv4.repayment.R.id.hive_repayment_rectangle_2_item_title)
        val refundTime: TextView =
            itemView.findViewById(com.galvivo.iapv4.repayment.R.id.hive_repayment_rectangle_2_item_refund_time)
        val button: TextView =
            itemView.findViewById<TextView>(com.galvivo.iapv4.repayment.R.id.hive_repayment_rectangle_2_item_button)
                .also { button ->
                    button.setTouchEffect {
                        // The item is read when the tap happens, not when the handler is set up,
                        // so the handler follows rebinding.
                        item?.let {
                            listener?.onRepayment(it)
                        }
                    }
                }
    }
}
