/*
 * Shows one news menu's banners as a vertical list of full-width images. The banners come in
 * through the secondary constructor, and the inner adapter reads them by position. Each image
 * prefers a downloaded copy that NewsV2Activity holds under the banner's pid, and otherwise uses
 * the banner's image URL. A tap first reports the banner to NewsV2Activity's listener, then passes
 * a non-blank link to the activity's scheme function once that function is set.
 */
package com.galvivo.promotion.ui.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvivo.core.Scheme
import com.galvivo.promotion.PromotionNetwork

/**
 * A native news tab: its banners one under another. A tap reports the banner and opens its link
 * through the promotion's scheme handling.
 */
internal class NewsV2BannerFragment() : NewsV2Fragment() {
    private var menu: PromotionNetwork.Menu? = null
    private var bannerList: List<BannerList.Banner> = emptyList()

    /**
     * The no-argument constructor leaves the list empty; a fragment that the system recreates
     * through it shows no banners, since menu and list are not kept in a Bundle.
     */
    constructor(menu: PromotionNetwork.Menu, bannerList: List<BannerList.Banner>?) : this() {
        this.menu = menu
        this.bannerList = bannerList ?: emptyList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = BannerAdapter()
        }

    private inner class BannerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = bannerList.size

        /**
         * adjustViewBounds with a wrap-content height lets each image keep its aspect ratio at
         * full width.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                adjustViewBounds = true
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val banner = bannerList[position]
            val imageView = holder.itemView as ImageView
            // A pid found in downloadBannerList wins, e.g. a banner whose pid has a stored entry
            // loads that entry instead of banner.image.
            Glide.with(imageView).load(NewsV2Activity.downloadBannerList[banner.pid] ?: banner.image).into(imageView)
            imageView.setOnClickListener {
                NewsV2Activity.buttonClickedListener?.onBanner(banner)
                // The listener is told even when the link is blank; the scheme call is guarded
                // because schemeEventFunc may not be set yet.
                if (banner.link.isNotBlank() && NewsV2Activity.isSchemeEventFuncInitialized) {
                    NewsV2Activity.schemeEventFunc(Scheme(banner.link))
                }
            }
        }
    }
}
