package com.navercorp.nng.android.sdk.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import unnamed.BannerListAdapter
import unnamed.BannerPageChangeListener
import unnamed.BannerPagerCallback

/**
 * Frame layout that holds a ViewPager2 of banners. Its BannerListAdapter exists from construction,
 * and callers fill it through setFullResponseData. The pager itself is created and given that
 * adapter only when the view is first attached. Page changes go to a BannerPageChangeListener that
 * is given this view.
 */
class BannerViewPager : FrameLayout {
    var viewPagerCallback: BannerPagerCallback? = null
    var listAdapter = BannerListAdapter(2)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The pager is made on the first attach; a view attached again keeps it.
        if (childCount > 0) return
        val pager = ViewPager2(context)
        pager.adapter = listAdapter
        pager.registerOnPageChangeCallback(BannerPageChangeListener(this))
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Can be called before attach, because the adapter exists from construction and the pager
     * picks it up later.
     */
    fun setFullResponseData(response: BannerResponse) {
        this.listAdapter.fullResponse = response
    }
}
