/*
 * Adapter for a strip of promotion menu tabs. Each row shows the menu title, an icon and a badge
 * that is visible when the menu's lastBannerUpdated is newer than the click time stored for that
 * menu id in clickedTimeList. The selected position lives in isSelectedItem and the holder showing
 * it in selectedItemHolder. Binding or clicking that position turns the old holder off, writes the
 * current update time into clickedTimeList and turns the new holder on. Portrait rows get start
 * and end spacing and a fixed text size. Landscape rows take their height from the parent height,
 * which is captured in onCreateViewHolder, and use auto-sized text.
 */
package com.galvivo.promotion.ui.news

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.configuration.HiveTheme
import com.galvivo.core.put
import com.galvivo.promotion.PromotionNetwork
import com.galvivo.promotion.R
import com.galvivo.ui.Util
import com.galvivo.ui.effect.setTouchEffect

import org.json.JSONObject

class NewsV2TabRecyclerViewAdapter(
    private val activity: Activity,
    private val mItemList: ArrayList<PromotionNetwork.Menu>,
    private val index: Int,
    val clickedTimeList: JSONObject
) : RecyclerView.Adapter<NewsV2TabRecyclerViewAdapter.TabItemHolder>() {

    private var selectedItemHolder: TabItemHolder?      = null
    private var parentHeight                            = 0
    private var isSelectedItem: Int                     = index
    private var itemClickListener: OnItemClickListener? = null

    /**
     * Once parentHeight is known, the margin is subtracted and the rest is divided by 6.5 rows
     * when Util.isTable is true, or 5.5 otherwise. For example, parentHeight 1000 without isTable
     * gives a margin of 35 and (1000 - 35) / 5.5 = 175. Before the height is known, a fraction of
     * the screen height is used instead.
     */
    private val holderHeightInLandScape: Int get() = when {
        parentHeight != 0 -> when {
            Util.isTable(activity) -> (parentHeight - tabListMargin) / 6.5
            else                   -> (parentHeight - tabListMargin) / 5.5
        }.toInt()
        else -> (Util.getScreenSize(activity).y * Util.getFloat(activity, "promotion_news_tab_item_height_percent")).toInt()
    }

    /**
     * This is a fixed fraction of parentHeight, so it is 0 until parentHeight has been captured.
     */
    private val tabListMargin get() = when {
        Util.isTable(activity) -> parentHeight * 0.0315
        else                   -> parentHeight * 0.0352
    }.toInt()

    override fun getItemCount(): Int {
        return mItemList.size
    }

    override fun onBindViewHolder(holder: TabItemHolder, position: Int) {
        val screenSize = Util.getScreenSize(activity)

        val params = holder.layout.layoutParams as ViewGroup.MarginLayoutParams
        // Only landscape overrides the height; in portrait the inflated layout height stays.
        if (!Util.isPortrait(activity)) {
            params.height = holderHeightInLandScape
        }

        // The "on" icon uses the same URL for both themes, and a missing icon gives an empty
        // string.
        holder.onIconUrl = when {
            mItemList[position].icon?.onLightDark == null -> ""
            else -> mItemList[position].icon?.onLightDark ?: ""
        }

        // The "off" icon is picked by the current theme.
        holder.offIconUrl = when {
            Configuration.getHiveTheme() == HiveTheme.HiveLight -> when {
                mItemList[position].icon?.offLight == null -> ""
                else -> mItemList[position].icon?.offLight ?: ""
            }
            else -> when {
                mItemList[position].icon?.offDark == null -> ""
                else -> mItemList[position].icon?.offDark ?: ""
            }
        }

        holder.name.text = mItemList[position].title

        try {
            val menuId = mItemList[position].id.toString()
            // A menu with no stored entry counts as clicked at 0, so any positive update time
            // shows the badge. For example, lastBannerUpdated 1700 against a stored 1500 makes the
            // badge visible.
            val clickedTime = clickedTimeList.optJSONObject(menuId)?.optLong("click_time") ?: 0L

            if (mItemList[position].lastBannerUpdated > clickedTime) {
                holder.badge.visibility = View.VISIBLE
            } else {
                holder.badge.visibility = View.INVISIBLE
            }
        } catch (e: Exception) {
            Logger.w("Set News Badge error: ${e.message}")
        }

        // A recycled holder that used to be selected now shows another item. Dropping the
        // reference stops a later selection from switching off the wrong row.
        if (holder === selectedItemHolder && position != isSelectedItem) {
            selectedItemHolder = null
        }
        // Every row starts in the off state; the selected one is switched on again at the end of
        // binding.
        holder.offItem()

        when {
            Util.isPortrait(activity) -> {
                // A fraction of the screen width in pixels is divided by scaledDensity to get an
                // sp value.
                val textSize = (screenSize.x * Util.getFloat(activity, "promotion_news_tab_item_text_size_percent") / activity.resources.displayMetrics.scaledDensity)
                holder.name.textSize = textSize

                val maxHolderPosition = mItemList.size - 1
                val spacing = (screenSize.x * Util.getFloat(activity, "promotion_news_tab_list_margin")).toInt()
                // Only the first row gets a start margin and only the last gets an end margin. The
                // zeros clear margins left over from recycling, and a single-item list gets just
                // the start margin.
                when (position) {
                    0                   -> params.setMargins(spacing, 0, 0, 0)
                    maxHolderPosition   -> params.setMargins(0, 0, spacing, 0)
                    else                -> params.setMargins(0, 0, 0, 0)
                }
            } else -> {
                // Landscape sizes text from the screen height and passes whole sp values to the
                // auto-size call, which uses a step of 1.
                val textSize = (screenSize.y * Util.getFloat(activity, "promotion_news_tab_item_text_size_percent") / activity.resources.displayMetrics.scaledDensity).toInt()
                val minTextSize = (screenSize.y * Util.getFloat(activity, "promotion_news_tab_item_text_min_size_percent") / activity.resources.displayMetrics.scaledDensity).toInt()

                // A failure is only logged, and the text keeps whatever size it had.
                runCatching {
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                        holder.name, minTextSize, textSize, 1, TypedValue.COMPLEX_UNIT_SP
                    )
                }.apply {
                    onFailure { Logger.w("TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration() onFailure") }
                }

                holder.name.setLineSpacing(
                    0.0f,
                    Util.getFloat(activity, "promotion_news_tab_item_text_spacing_percent")
                )

                val maxHolderPosition = mItemList.size - 1
                val spacing = (screenSize.y * Util.getFloat(activity, "promotion_news_tab_list_margin")).toInt()
                when (position) {
                    0                   -> params.setMargins(0, spacing, 0, 0)
                    maxHolderPosition   -> params.setMargins(0, 0, 0, spacing)
                    else                -> params.setMargins(0, 0, 0, 0)
                }
            }
        }

        // Binding the selected row also records its click time, so its badge is hidden from then
        // on.
        if (isSelectedItem == position) {
            setSelectedItemHolder(holder, position)
        }
    }

    /**
     * Turns off and clears the badge of the previously selected holder. It then stores the menu's
     * lastBannerUpdated as its click time, so the badge test in onBindViewHolder compares equal
     * and stays hidden. Last, it makes the given holder the selected one. Menus of type
     * "fixed_notice" are tagged "notice" and all others "news".
     */
    private fun setSelectedItemHolder(holder: TabItemHolder?, position: Int) {
        selectedItemHolder?.let {
            it.offItem()
            it.badge.visibility = View.INVISIBLE
        }

        val menuId = mItemList[position].id.toString()
        val updateTime = mItemList[position].lastBannerUpdated
        val type = when {
            mItemList[position].promotionType == "fixed_notice" -> "notice"
            else -> "news"
        }

        try {
            val clickTime = JSONObject().apply {
                put(HiveKeys.KEY_click_time, updateTime)
                put(HiveKeys.KEY_type_webview, type)
            }

            // This replaces any earlier entry for the same menu id in the caller-visible
            // clickedTimeList.
            clickedTimeList.put(menuId, clickTime)
        } catch (e: Exception) {
            Logger.w("[NewsV2TabRecyclerViewAdapter] Failed put to json object (e: ${e.message}")
        }

        // With a null holder the reference is cleared and no row is switched on.
        selectedItemHolder = holder
        holder?.onItem()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.promotion_news_tab_item, parent, false)

        // The parent height is taken only once, from the first call where the parent has already
        // been measured. Holders created earlier use the screen-based fallback height.
        if (parentHeight == 0 && parent.height != 0) {
            parentHeight = parent.height
        }

        return TabItemHolder(view)
    }

    /**
     * Clicks do not change the selection until a listener is set here.
     */
    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(v: View, position: Int)
    }

    inner class TabItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        internal val layout                                             = itemView.findViewById<View>(R.id.tabItem_layout) as ConstraintLayout
        internal val background                                         = itemView.findViewById<View>(R.id.tabItem_background) as AppCompatImageView
        internal val overlay_background                                 = itemView.findViewById<View>(R.id.tabItem_overlay_background) as AppCompatImageView
        internal val icon                                               = itemView.findViewById<View>(R.id.tabItem_icon) as AppCompatImageView
        internal val badge                                              = itemView.findViewById<View>(R.id.tabItem_badge) as AppCompatImageView
        internal val name                                               = itemView.findViewById<View>(R.id.tabItem_textView) as AppCompatTextView
        /**
         * Only looked up in portrait; in landscape it stays null, so onItem and offItem skip it.
         */
        internal var textViewLayout: ConstraintLayout?                  = null
        internal var onIconUrl: String                                  = ""
        internal var offIconUrl: String                                 = ""

        init {
            if (Util.isPortrait(activity)) {
                textViewLayout = itemView.findViewById<View>(R.id.tabItem_textView_layout) as ConstraintLayout
            }

            // The plain background gets a dark touch tint.
            background.setTouchEffect(
                Color.argb(66, 0, 0, 0),
            )

            // The overlay tint depends on the theme, and its click handler drives selection.
            overlay_background.setTouchEffect(
                when {
                    Configuration.getHiveTheme() == HiveTheme.HiveLight -> Color.argb(41, 0, 0, 0)
                    else -> Color.argb(41, 255, 255, 255)
                },
                mode = PorterDuff.Mode.OVERLAY,
                onClickListener = {
                    val position = absoluteAdapterPosition

                    if (position != RecyclerView.NO_POSITION){
                        // The selected index is updated before setSelectedItemHolder and the
                        // listener run, so a rebind triggered by the listener sees the new
                        // selection.
                        if (itemClickListener != null){
                            isSelectedItem = position
                            setSelectedItemHolder(
                                holder = this@TabItemHolder,
                                position = position
                            )

                            itemClickListener?.onItemClick(it, position)
                        }
                    }
                }
            )
        }

        /**
         * Shows the overlay and hides the background. It colours the text with the theme's
         * newsOffColor, falling back to black, and loads offIconUrl. The typed array is recycled
         * right after the colour is read. In portrait the text layout is removed from layout, and
         * any exception is only logged.
         */
        fun offItem() {
            try {
                background.visibility = View.INVISIBLE
                overlay_background.visibility = View.VISIBLE
                val typedArray = activity.theme.obtainStyledAttributes(R.styleable.NewsColorStyle)
                val offColor = typedArray.getColor(R.styleable.NewsColorStyle_newsOffColor, Color.BLACK)
                typedArray.recycle()

                name.setTextColor(offColor)
                Glide.with(activity).load(offIconUrl).into(icon)

                when {
                    Util.isPortrait(activity) -> {
                        textViewLayout?.visibility = View.GONE
                    }
                }

            } catch (e: Exception) {
                Logger.w("[NewsV2TabRecyclerViewAdapter] offItem() ${"\n"}e: ${e.message}")
            }
        }

        /**
         * Shows the background, hides the overlay, sets white text and loads onIconUrl. In
         * portrait it makes the text layout visible again, and exceptions are only logged.
         */
        fun onItem() {
            try {
                background.visibility = View.VISIBLE
                overlay_background.visibility = View.INVISIBLE
                name.setTextColor(activity.resources.getColor(R.color.colorWhite))
                Glide.with(activity).load(onIconUrl).into(icon)

                when {
                    Util.isPortrait(activity) -> {
                        textViewLayout?.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                Logger.w("[NewsV2TabRecyclerViewAdapter] onItem() ${"\n"}e: ${e.message}")
            }
        }
    }
}
