/*
 * Shows a home banner scene: it requests banners for the current site, then lays out each banner
 * group of a BannerResponse either in a swipeable pager with page dots or in a list container
 * backed by one shared BannerGroupView. createView must run before restorePendingResult, because
 * the container fields it fills are what the later steps read and hide. onStart and onStop bracket
 * an analytics event built from the stored response and guarded by sendSceneEnter.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.navercorp.nng.android.sdk.api.entity.banner.BannerGroup.TypeBanner
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import com.navercorp.nng.android.sdk.api.service.nng.NNGBannerService
import com.navercorp.nng.android.sdk.ui.BannerViewPager
import com.navercorp.nng.android.sdk.ui.custom.CommonApiErrorLayout
import com.navercorp.nng.android.sdk.ui.custom.IndicatorView

class BannerFragment(context: Context) : BaseSceneFragment(context) {
    lateinit var parentActivity: Activity

    lateinit var root: View
    var listContainer: ViewGroup? = null
    var pagerContainer: BannerViewPager? = null
    var errorContainer: CommonApiErrorLayout? = null

    /**
     * Read by sendHomeBannerEvent; while it is null, no event is logged.
     */
    var recentBannerResponse: BannerResponse? = null
    /**
     * Reset to false on each onStart; while it is true, sendHomeBannerEvent returns without
     * logging.
     */
    var sendSceneEnter = false


    override fun createView(inflater: LayoutInflater): View? {
        // With attachToRoot set to true, inflate returns the parent passed in, so root is this
        // fragment view itself, with the layout's children added to it.
        root = inflater.inflate(R.layout.fragment_banner, this, true)
        listContainer = root.findViewById(R.id.list_container)
        pagerContainer = root.findViewById(R.id.pager_container)
        errorContainer = root.findViewById(R.id.error_container)

        // Makes the fragment fill its parent and centers it when that parent is a FrameLayout.
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).also { it.gravity = Gravity.CENTER }
        root.layoutParams = layoutParams
        return root
    }

    override fun onAttachSetup() {
    }

    override fun attachAnchor(anchor: View?, data: Bundle?) {
        super.attachAnchor(anchor, data)

        // The API cache is cleared on every attach, before the banner request is issued.
        apiCache.clearApiCache()

        val service = createRetrofitService(NNGBannerService) as NNGBannerService.ApiService
        val appId = AppState.instance.NNGSite
        val apiCaller = service.getBanners(appId.siteKey)

        val activity = ActivityHolder.activity
        // Success goes to BannerResponseCallback with the held activity, and errors go to
        // ErrorCallback; both receive this fragment.
        apiCaller.call(BannerResponseCallback(this, activity), ErrorCallback(this, 1))
    }

    override fun restorePendingResult(result: Any?) {
        if (result is BannerResponse) {
            // Created lazily by the first list-style group and shared by every later one, so items
            // from several groups end up in one BannerGroupView, which is attached once after the
            // loop.
            var groupView: BannerGroupView? = null

            // Groups are handled in order and each branch toggles container visibility, so the
            // last pager or list group decides which container stays visible.
            for (group in result.bannerGroups) {
                when (group.bannerType) {
                    TypeBanner.IMAGE_SINGLE -> {
                        listContainer?.visibility = View.GONE
                        pagerContainer?.visibility = View.VISIBLE
                        this.pagerContainer?.viewPagerCallback = viewPagerCallback
                        this.pagerContainer?.setFullResponseData(result)
                        this.pagerContainer?.let { pager ->
                            val bannerItems = group.bannerItems
                            val callback = pager.b
                            if (callback != null) {
                                val indicator = callback as IndicatorView
                                // Rebuild the indicator dots for the group's page count
                                indicator.removeAllViews()
                                indicator.a = bannerItems.size
                                for (index in 0 until indicator.a) {
                                    val dot = View(indicator.context)
                                    dot.setBackgroundResource(indicator.b)
                                    val density = indicator.resources.displayMetrics.density
                                    // Each dot is a 7dp square with 2.5dp side margins, rounded by
                                    // adding 0.5 before truncating: at density 2.0 the size is
                                    // 14.5, giving 14 px, and the margins are 5.5, giving 5 px.
                                    val params = LinearLayout.LayoutParams(
                                        (density * 7.0f + 0.5f).toInt(),
                                        (density * 7.0f + 0.5f).toInt()
                                    )
                                    params.leftMargin = (density * 2.5f + 0.5f).toInt()
                                    params.rightMargin = (density * 2.5f + 0.5f).toInt()
                                    indicator.addView(dot, params)
                                    dot.isSelected = index == 0
                                }
                            }
                            val adapter = pager.a
                            for (item in bannerItems) {
                                // Items are appended after any existing ones, and the adapter is
                                // notified once, after the loop.
                                adapter.items.add(BannerItemWrapper(1, item))
                            }
                            pager.a.notifyDataSetChanged()
                        }
                        val viewPagerCallback = viewPagerCallback
                        if (viewPagerCallback != null) {
                            // The indicator is shown only when indicator.a is positive and the
                            // group has more than one item: a group of 1 banner hides it, and a
                            // group of 3 shows it.
                            val visible = group.bannerItems.size > 1
                            val indicator = viewPagerCallback as IndicatorView
                            indicator.visibility = if (indicator.a <= 0) {
                                View.GONE
                            } else if (visible) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        }
                    }
                    TypeBanner.IMAGE_DUAL_MAIN -> {
                        pagerContainer?.visibility = View.GONE
                        listContainer?.visibility = View.VISIBLE

                        // An empty main group only changes container visibility and adds nothing.
                        if (group.bannerItems.isNotEmpty()) {
                            val item = group.bannerItems[0]
                            val imageView: ImageView? = listContainer
                                ?.findViewById(R.id.item_banner_gravity_iv_main)

                            // If the layout has a dedicated main image view, the first item is
                            // bound to it directly with a click listener; otherwise it becomes a
                            // main item of the shared group view.
                            if (imageView != null) {
                                imageView.setOnClickListener(
                                    BannerClickListener(
                                        result,
                                        item
                                    )
                                )
                                ImageLoader.load(ActivityHolder.activity, item.imageUrl, imageView, true)
                            } else {
                                val bannerGroupView =
                                    groupView ?: BannerGroupView(context!!).also { groupView = it }
                                bannerGroupView.setFullResponseData(result)
                                bannerGroupView.adapter.mainItems.add(BannerItemWrapper(1, item))
                                bannerGroupView.adapter.notifyDataSetChanged()
                            }
                        }
                    }
                    TypeBanner.IMAGE_LIST, TypeBanner.IMAGE_DUAL_SUB -> {
                        pagerContainer?.visibility = View.GONE
                        listContainer?.visibility = View.VISIBLE

                        val bannerGroupView = groupView ?: BannerGroupView(context!!).also { groupView = it }
                        bannerGroupView.setFullResponseData(result)
                        val adapter = bannerGroupView.adapter
                        for (item in group.bannerItems) {
                            adapter.items.add(BannerItemWrapper(2, item))
                        }
                        bannerGroupView.adapter.notifyDataSetChanged()
                    }
                    else -> {
                    }
                }
            }

            // The shared group view is attached once, filling the frame container inside
            // listContainer; if either container is missing, the group view is not added.
            groupView?.let {
                listContainer?.let { container ->
                    container.findViewById<FrameLayout>(R.id.item_banner_gravity_fl_container)
                        ?.addView(
                            it,
                            FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        )
                }
            }
        }
    }

    /**
     * True only when both containers exist, the list is hidden, and the pager is visible with more
     * than one item; for example, a visible pager with 1 item gives false.
     */
    override fun isKeyboardAware() =
        if (listContainer != null && pagerContainer != null) {
            when {
                listContainer?.visibility == View.VISIBLE -> false
                pagerContainer?.visibility == View.VISIBLE && (pagerContainer?.listAdapter?.itemCount ?: 0) > 1 -> true
                else -> false
            }
        } else {
            false
        }

    override fun getTagName() = TAG

    override fun onStart() {
        sendSceneEnter = false
    }

    override fun onStop() {
        // Logging happens on stop, using whatever response is stored at that moment.
        sendHomeBannerEvent()
    }

    fun sendHomeBannerEvent() {
        if (sendSceneEnter) {
            return
        }
        recentBannerResponse?.let {
            // Logs the template type and orientation from the stored response, both upper-cased,
            // with the game's appId as lounge_id.
            Analytics2.logEvent(
                AnalyticsScreen.HOME_BANNER,
                Pair("lounge_id", AppState.instance.GameId.appId),
                Pair(PROP_TEMPLATE_TYPE, it.templateType.jackpotStr.toUpperCase()),
                Pair(PROP_ORIENTATION, it.layoutType.jackpotStr.toUpperCase())
            )
        }
    }

    companion object {
        private const val TAG = "BannerFragment"

        internal const val PROP_TEMPLATE_TYPE = "template_type"
        private const val PROP_ORIENTATION = "orientation"
    }
}
