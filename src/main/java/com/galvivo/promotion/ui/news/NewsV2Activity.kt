/*
 * Shows a promotion news screen in which a tab list built from the shared navigation menu picks
 * which content fragment is visible, and frame or full-screen overlay views can be laid over it
 * for a URL. Callers configure it through companion-object fields before it starts, and instance
 * exposes the live activity until it is destroyed. onCreate reads the parcelled Data, takes the
 * starting page from saved state or from the requested menu, then sets up the force bar, the tabs
 * and the close button in that order. Tab clicks, showOfferwall and back presses all go through
 * pageIndex and changeFragment, and onPause writes the tab click times back to the menu listener.
 */
package com.galvivo.promotion.ui.news

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.galvivo.core.Configuration
import com.galvivo.core.Logger
import com.galvivo.core.Scheme
import com.galvivo.promotion.R
import com.galvivo.promotion.ui.SmoothScrollLinearLayoutManager
import com.galvivo.promotion.ui.util.RecyclerViewDecoration
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.ui.view.HiveAnimationButton
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class NewsV2Activity : AppCompatActivity() {
    companion object {
        private const val KEY_PAGE_INDEX = "pageIndex"
        private const val KEY_VIEW_TYPE = "type"
        private const val KEY_SHOWING_VIEW_TYPE = "showingViewType"

        /**
         * Read through menuList by initFragment, initState, initTabLayout and showOfferwall; while
         * it is null no fragments or tabs are built and showOfferwall returns false.
         */
        var navigation: Navigation? = null
        /**
         * Passed unchanged to every web fragment and overlay view this activity creates.
         */
        var basePostData: JSONObject? = null
        /**
         * Reading this before it has been assigned throws, so callers can check
         * isSchemeEventFuncInitialized first.
         */
        lateinit var schemeEventFunc: (Scheme) -> Boolean
        val isSchemeEventFuncInitialized get() = ::schemeEventFunc.isInitialized
        var buttonClickedListener: ButtonClickedListener? = null
        var promotionWebChromeClient: WebChromeClient? = null
        var forceListener: ForceListener? = null
        var menuListener: MenuListener? = null
        /**
         * True from the start of onCreate until onDestroy clears instance.
         */
        val isShow get() = instance != null

        var downloadBannerList = ConcurrentHashMap<Int, String>()
        /**
         * Keyed by menu id; initFragment hands a banner fragment the list stored under its menu's
         * id, or null if none is stored.
         */
        var bannerLists = ConcurrentHashMap<Int, BannerList>()
        var giftPidList: ArrayList<Int>? = null

        /**
         * Set at the start of onCreate and cleared in onDestroy; only this class can assign it.
         */
        var instance: NewsV2Activity? = null
            private set

        /**
         * A null argument is ignored, so these setters can replace a listener but never clear it;
         * only direct assignment of the property can.
         */
        fun setOnButtonClickedListener(listener: ButtonClickedListener?) {
            if (listener != null) {
                buttonClickedListener = listener
            }
        }

        fun setOnForceListener(listener: ForceListener?) {
            if (listener != null) {
                forceListener = listener
            }
        }

        fun setOnMenuListener(listener: MenuListener?) {
            if (listener != null) {
                menuListener = listener
            }
        }
    }

    /**
     * Assigned in onCreate from the launching intent; any access before then throws.
     */
    lateinit var data: Data
    /**
     * Whether the force bar is drawn in its pressed state; the touch handler checks it so each
     * animation starts only on a real change of state.
     */
    private var isOnForce = false
    private lateinit var frameLayout: FrameLayout
    private lateinit var fullscreenLayout: FrameLayout
    private lateinit var forceBtn: AppCompatImageView
    private lateinit var forceTextView: AppCompatTextView
    private lateinit var closeBtn: HiveAnimationButton
    private lateinit var tabRecyclerView: RecyclerView
    /**
     * Menu position of the shown fragment, used as the fragment tag and kept across recreation by
     * onSaveInstanceState.
     */
    var pageIndex = 0
    /**
     * Overlay currently laid over the fragments; while it is non-null, back presses go to it
     * instead of the fragments.
     */
    private var showingView: NewsV2View? = null

    data class Data(
        val isForced: Boolean,
        val type: String,
        val menu: String?,
        val isPortrait: Boolean
    ) : Parcelable {
        // Parcelable
        companion object CREATOR : Parcelable.Creator<Data> {
            /**
             * Fields are read in exactly the order writeToParcel writes them, with the booleans
             * stored as 1 or 0; changing one side without the other scrambles the values.
             */
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (isForced) 1 else 0)
            parcel.writeString(type)
            parcel.writeString(menu)
            parcel.writeInt(if (isPortrait) 1 else 0)
        }
    }

    /**
     * onClose is called from onDestroy unless the activity is only being recreated.
     */
    interface ButtonClickedListener {
        fun onClose()
        fun onBanner(banner: BannerList.Banner)
    }

    /**
     * onClickedForceButton receives data.type when a touch on the force bar is released inside it.
     */
    interface ForceListener {
        fun onClickedForceButton(type: String)

        fun getSavedForceTime(type: String): String
    }

    interface MenuListener {
        /**
         * Read when the tab adapter is built and written back from the adapter in onPause.
         */
        var clickedTime: JSONObject?
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initCloseButton() {
        // Closing goes through the overridden finish, so no exit animation plays, and onDestroy
        // later reports onClose.
        closeBtn.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                finish()
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initForceLayout() {
        val contentViewLayout = findViewById<FrameLayout>(R.id.contentViewLayout)
        val tabLayout = findViewById<ConstraintLayout>(R.id.tabLayout)
        val contentLayoutBottom = findViewById<ConstraintLayout>(R.id.contentLayout_bottom)
        // INVISIBLE rather than GONE, so the bar still takes its space in the layout when the news
        // is forced.
        contentLayoutBottom.visibility = (if (data.isForced) View.INVISIBLE else View.VISIBLE)

        // viewTreeObserver 활성화됐을때만..
        val viewTreeObserver = contentLayoutBottom.viewTreeObserver
        // Adding a listener to an observer that is no longer alive throws, hence the check.
        if (viewTreeObserver.isAlive) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The observer taken before the view was attached is merged into the window's and dies then.
                    if (contentLayoutBottom.viewTreeObserver.isAlive) {
                        contentLayoutBottom.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                    // Relayout once the bottom bar has been measured
                    if (contentLayoutBottom.measuredHeight > 0) {
                        // Skipped while the bar still measures zero high; the listener is already
                        // removed by then, so this runs on the first layout pass only.
                        contentViewLayout.requestLayout()
                        tabLayout.requestLayout()
                    }
                }
            })
        }

        val screenSize = Util.getScreenSize(this)
        val forceTextViewHeight = Util.getFloat(this, "promotion_news_force_textView_height_percent")
        // Screen height in pixels times the resource fraction, divided by scaledDensity to give sp
        // for the textSize setter; for example 2000 px times 0.02 is 40 px, which at a
        // scaledDensity of 2.5 is 16 sp.
        val textSize = screenSize.y * forceTextViewHeight / resources.displayMetrics.scaledDensity
        forceTextView.textSize = textSize
        forceTextView.text = Resource.getString("hive_promotion_style_banner")

        // Press turns the bar on, moving out turns it off and moving back in turns it on again; a
        // cancel turns it off without reporting anything.
        findViewById<ConstraintLayout>(R.id.forceLayout).setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (!isOnForce) {
                        isOnForce = true
                        startForceOnAnimation()
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    if (isViewInside(view, event)) {
                        if (!isOnForce) {
                            isOnForce = true
                            startForceOnAnimation()
                        }
                    } else {
                        if (isOnForce) {
                            isOnForce = false
                            startForceOffAnimation()
                        }
                    }
                }

                // No off animation plays here because the screen is closing; a release outside
                // finds isOnForce already false from the last move and does nothing.
                MotionEvent.ACTION_UP -> {
                    if (isOnForce) {
                        isOnForce = false
                        if (isViewInside(view, event)) {
                            // Posted to run after this touch event has been handled, so the
                            // listener and finish do not run inside the touch dispatch.
                            Handler(Looper.getMainLooper()).post {
                                forceListener?.onClickedForceButton(data.type)
                                finish()
                            }
                        }
                    }
                }

                MotionEvent.ACTION_CANCEL -> {
                    if (isOnForce) {
                        isOnForce = false
                        startForceOffAnimation()
                    }
                }
                else -> return@setOnTouchListener false
            }
            // Consuming the down event is what makes the later move and up events reach this
            // listener; other actions are left unconsumed.
            true
        }
    }

    /**
     * Fragments are added in menu order, tagged with their menu position. A menu whose area or
     * accept is not recognised adds no fragment.
     */
    private fun initFragment(index: Int) {
        // Keyed by menu position, so the tag each fragment is added with matches the indexes that
        // changeFragment and the tab clicks use.
        val fragments = mutableMapOf<Int, NewsV2Fragment>()

        navigation?.menuList?.forEachIndexed { i, menu ->
            when (menu.contents?.area) {
                "native" -> {
                    when (menu.contents?.accept) {
                        "banner" -> fragments.put(i,
                            NewsV2BannerFragment(
                                menu, bannerLists[menu.id]?.bannerList
                            )
                        )
                    }
                }
                "webview" -> fragments.put(i, NewsV2WebFragment(menu, basePostData))
            }
        }

        // Every fragment is added and hidden in one transaction, and only the one at index is then
        // shown.
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragments.forEach { (i, fragment) ->
            fragmentTransaction.add(R.id.contentViewLayout, fragment, i.toString())
            fragmentTransaction.hide(fragment)
        }
        // Shows nothing if no fragment exists at index, for example when the menu list is empty or
        // that menu is not recognised.
        fragments[index]?.let { fragmentTransaction.show(it) }
        fragmentTransaction.commit()
    }

    private fun initState() {
        // A notice type always opens the fixed_notice menu; otherwise the requested menu is used,
        // and the first menu whose promotionType matches sets pageIndex. For example, with menus
        // fixed_notice and fixed_offerwall and the menu fixed_offerwall requested, pageIndex
        // becomes 1; with no match it stays 0.
        val menu = if ("notice" == data.type) {
            "fixed_notice"
        } else {
            data.menu
        }
        menu?.let { menuName ->
            navigation?.menuList?.let { menuList ->
                for (i in 0 until menuList.size) {
                    if (menuList[i].promotionType == menuName) {
                        pageIndex = i
                        break
                    }
                }
            }
        }
        // Only runs on a fresh start; after recreation the fragments restored by the fragment
        // manager are used instead.
        initFragment(pageIndex)
    }

    private fun initTabLayout(index: Int) {
        tabRecyclerView = findViewById<RecyclerView>(R.id.tabList)
        // Tabs run along the top in portrait and down the side in landscape.
        val layoutManager = if (Util.isPortrait(this)) {
            SmoothScrollLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        } else {
            SmoothScrollLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        }
        tabRecyclerView.layoutManager = layoutManager
        tabRecyclerView.smoothScrollToPosition(index)

        // One dp on mobile and two otherwise, converted to whole pixels.
        val margin = Util.convertDpToPx(this, if (Util.isMobile(this)) 1f else 2f).toInt()
        // initTabLayout runs again from showOfferwall, and old decorations are removed first so
        // the margins don't add up.
        while (tabRecyclerView.itemDecorationCount > 0) tabRecyclerView.removeItemDecorationAt(0)
        if (Util.isPortrait(this)) {
            tabRecyclerView.addItemDecoration(RecyclerViewDecoration(margin, 0))
        } else {
            tabRecyclerView.addItemDecoration(RecyclerViewDecoration(0, margin))
        }

        navigation?.menuList?.let { menuList ->
            val clickedTime = menuListener?.clickedTime ?: JSONObject()
            val adapter = NewsV2TabRecyclerViewAdapter(
                this,
                menuList,
                index,
                clickedTime
            ).apply {
                // A tab click keeps pageIndex in step with the shown fragment so it is saved and
                // restored correctly.
                setOnItemClickListener(object : NewsV2TabRecyclerViewAdapter.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        this@NewsV2Activity.pageIndex = position
                        changeFragment(position)
                        tabRecyclerView.smoothScrollToPosition(position)
                    }
                })
            }
            tabRecyclerView.adapter = adapter
        }
    }

    /**
     * The event coordinates are relative to the view, and both edges count as inside; with a width
     * of 300, x at 300 is inside and at 300.5 is outside.
     */
    private fun isViewInside(view: View?, e: MotionEvent): Boolean {
        if (view != null) {
            val x = e.x
            val y = e.y
            if (x < 0 || y < 0) return false
            if (x > view.measuredWidth) return false
            if (y > view.measuredHeight) return false
            return true
        }
        return false
    }

    /**
     * Only pageIndex and an overlay are restored here; the overlay is built from the context alone
     * and then reads its own state back from the same bundle.
     */
    private fun restoreState(savedInstanceState: Bundle) {
        // pageIndex 받아오기
        pageIndex = savedInstanceState.getInt(KEY_PAGE_INDEX, 0)

        // showingView Type 받아오기
        val savedType = savedInstanceState.getString(KEY_SHOWING_VIEW_TYPE) ?: return

        // type에 따라 다른 newsV2View 만들어주기
        when (NewsV2View.ViewType.valueOf(savedType)) {
            NewsV2View.ViewType.FrameView -> {
                NewsV2FrameView(this).apply {
                    this.setOnButtonClickListener(object: NewsV2View.ButtonClickListener {
                        override fun onBack() {
                            removeFrameView()
                        }
                    })
                    this.onRestoreInstanceState(savedInstanceState)
                }.also {
                    showingView = it
                    frameLayout.addView(it)
                }
            }

            NewsV2View.ViewType.FullScreenView -> {
                NewsV2FullScreenView(this).apply {
                    this.setOnButtonClickListener(object: NewsV2View.ButtonClickListener {
                        override fun onBack() {
                            removeFullscreenView()
                        }
                    })

                    this.onRestoreInstanceState(savedInstanceState)
                }.also {
                    showingView = it
                    fullscreenLayout.addView(it)
                }
            }

            else -> { return }
        }
    }

    private fun startForceOffAnimation() {
        // The on and off animations differ only in drawable name and colour attribute; if the
        // drawable cannot be created, the image is left unchanged but the colour still changes.
        val drawable = AnimatedVectorDrawableCompat.create(this, Resource.getDrawableId(this, "promotion_news_force_from_on_to_off"))
        drawable?.let {
            forceBtn.setImageDrawable(drawable)
            drawable.start()
        }

        // Black is the fallback when the theme lacks the attribute, and the styled attributes are
        // recycled once the colour has been read.
        val newsColorStyle = this.theme.obtainStyledAttributes(R.styleable.NewsColorStyle)
        val color = newsColorStyle.getColor(R.styleable.NewsColorStyle_newsOffColor, Color.BLACK)
        newsColorStyle.recycle()
        forceTextView.setTextColor(color)
    }

    private fun startForceOnAnimation() {
        val drawable = AnimatedVectorDrawableCompat.create(this, Resource.getDrawableId(this, "promotion_news_force_from_off_to_on"))
        drawable?.let {
            forceBtn.setImageDrawable(drawable)
            drawable.start()
        }

        val newsColorStyle = this.theme.obtainStyledAttributes(R.styleable.NewsColorStyle)
        val color = newsColorStyle.getColor(R.styleable.NewsColorStyle_newsOnColor, Color.BLACK)
        newsColorStyle.recycle()
        forceTextView.setTextColor(color)
    }

    /**
     * n is a menu position, matched against the tag each fragment was added with. All visible
     * fragments are hidden first, so only the matching one remains shown.
     */
    fun changeFragment(n: Int) {
        // Any fragment in the manager that is not hidden gets hidden, not only the news fragments;
        // if no fragment has the tag n, nothing is left shown.
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragmentList = supportFragmentManager.fragments
        fragmentList.forEach { fragment ->
            if (fragment.isHidden.not()) {
                fragmentTransaction.hide(fragment)
            }
        }
        supportFragmentManager.findFragmentByTag(n.toString())?.let { fragmentTransaction.show(it) }
        fragmentTransaction.commit()
    }

    override fun finish() {
        super.finish()
        // Zero for both resources turns off the closing animation.
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        // An open overlay handles the back press and consumes it completely.
        showingView?.let {
            it.onBackPressed()
            return
        }
        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment is NewsV2Fragment) {
                // Only the visible fragment's callback stays enabled, so the back dispatch that
                // super triggers reaches that fragment alone, and the activity closes when no
                // callback is enabled.
                fragment.backPressedCallback.isEnabled = fragment.isVisible
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set first, so isShow is true before any view or fragment work starts.
        instance = this

        // Both styles are applied before setContentView so that the inflated views take their
        // attributes, and the Promotion style overrides the base theme.
        setTheme(R.style.Theme_Hive_AppCompat_Translucent)
        this.theme.applyStyle(Resource.getHiveStyleId(this, "Promotion"), true)

        setContentView(R.layout.activity_promotion_news_v2)

        // The "data" entry of the "bundle" extra is required, and a missing one throws here.
        data = intent.getBundleExtra("bundle")!!.getParcelable("data")!!

        frameLayout = findViewById(R.id.frameLayout_frameLayout)
        fullscreenLayout = findViewById(R.id.fullscreen_frameLayout)
        forceBtn = findViewById(R.id.forceBtn)
        forceTextView = findViewById(R.id.forceTextView)
        closeBtn = findViewById(R.id.frame_close_btn)

        if (window != null) {
            Util.setOnSystemUiVisibilityChangeListener(window.decorView)
        }

        // Orientation comes from the shared configuration; lockOrientation can change it later.
        val systemScreenOrientation = Util.getSystemScreenOrientation(this, Configuration.hiveOrientation)
        requestedOrientation = systemScreenOrientation

        // Either path sets pageIndex before initTabLayout uses it below.
        if (null != savedInstanceState) {
            restoreState(savedInstanceState)
        } else {
            initState()
        }

        // Needs data and forceTextView, so it must stay after both are assigned.
        initForceLayout()

        initTabLayout(pageIndex)
        initCloseButton()
    }

    override fun onDestroy() {
        // Overlay views in the frame layout are dropped before the activity goes away.
        frameLayout.removeAllViews()
        // Skipped when the activity is only being recreated for a configuration change.
        if (!isChangingConfigurations) buttonClickedListener?.onClose()
        instance = null
        super.onDestroy()
    }

    override fun onPause() {
        Logger.i("[NewsV2Activity] onPause()")
        // Any failure, such as a missing adapter or one of another type, is logged and does not
        // stop the pause.
        runCatching {
            val adapter = tabRecyclerView.adapter as NewsV2TabRecyclerViewAdapter
            val clickedTime = adapter.clickedTimeList
            menuListener?.clickedTime = clickedTime
        }.onFailure {
            Logger.w("NewsV2Activity", "Failed to save clickedTime")
        }
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // 페이지 index 저장
        outState.putInt(KEY_PAGE_INDEX, pageIndex)

        //showingView가 있을 경우, type 및 내부 requestedState 저장
        showingView?.let {
            it.onSaveInstanceState(outState)
            // The view writes its own state first and the type is stored next to it, which
            // restoreState reads back to choose which view to rebuild.
            outState.putString(KEY_SHOWING_VIEW_TYPE, it.viewType.value)
        }

        super.onSaveInstanceState(outState)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // System UI visibility is applied again every time the window regains focus.
            window?.decorView?.let {
                Util.setSystemUiVisibility(it)
            }
        }
    }

    /** Holds the screen in the orientation that a full-screen page asks for. */
    fun lockOrientation(targetOrientation: Int) {
        requestedOrientation = targetOrientation
    }

    // 마켓, 브라우저 외부 URL 실행
    fun openExternalBrowser(url: String) {
        // Any URL the system can resolve, such as a store or web link, is opened by another app;
        // if nothing can handle it, the exception is only logged.
        val uri = Intent(Intent.ACTION_VIEW)
        uri.data = Uri.parse(url)
        try {
            startActivity(uri)
        } catch (e: Exception) {
            Logger.w("[NewsV2Activity] openExternalBrowser() \ne: ${e.message}")
        }
    }

    fun removeFrameView() {
        // Clearing showingView makes back presses go to the fragments again.
        if (::frameLayout.isInitialized) {
            if (frameLayout.childCount >= 1) {
                frameLayout.removeView(showingView)
                showingView = null
            }
        }
    }

    fun removeFullscreenView() {
        if (::fullscreenLayout.isInitialized) {
            if (fullscreenLayout.childCount >= 1) {
                fullscreenLayout.removeView(showingView)
                showingView = null
            }
        }
    }

    fun showOfferwall(): Boolean {
        // Uses the first menu whose promotionType is fixed_offerwall: it closes both overlays,
        // switches the fragment and rebuilds the tabs so the highlighted tab matches, then returns
        // true. It returns false when there is no navigation or no such menu.
        navigation?.menuList?.let { menuList ->
            for (i in 0 until menuList.size) {
                if (menuList[i].promotionType == "fixed_offerwall") {
                    removeFrameView()
                    removeFullscreenView()

                    pageIndex = i
                    changeFragment(i)
                    initTabLayout(pageIndex)

                    return true
                }
            }
        }

        return false
    }

    // type :
    // - external: 외부 링크 오픈
    // - frame: 프레임형 뷰 오픈 (close 버튼 존재)
    // - fullscreen: 전체 풀스크린 뷰 오픈
    // back_button: frame, fullscreen일 경우 back button 표출 여부 지정 (생략 시 y / y-표출, n-미표출)
    fun addView(viewType: String, url: String, showBackButton: Boolean = true, forced: Boolean = data.isForced) {
        // A frame view honours the forced flag and a full-screen view does not; any other type is
        // ignored.
        when (viewType) {
            "frame" -> {
                NewsV2FrameView(this, forced, url, basePostData, showBackButton).apply {
                    this.setOnButtonClickListener(object: NewsV2View.ButtonClickListener {
                        override fun onBack() {
                            removeFrameView()
                        }
                    })
                }.also {
                    showingView = it
                    frameLayout.addView(it)
                }
            }

            "fullscreen" -> {
                NewsV2FullScreenView(this, url, basePostData, showBackButton).apply {
                    this.setOnButtonClickListener(object: NewsV2View.ButtonClickListener {
                        override fun onBack() {
                            removeFullscreenView()
                        }
                    })
                }.also {
                    showingView = it
                    fullscreenLayout.addView(it)
                }
            }

            "external" -> {
                openExternalBrowser(url)
            }

            else -> return
        }
    }

    fun addView(scheme: Scheme) {
        // A missing type becomes empty and is ignored by addView. back_button is true when absent
        // or exactly y, so n or any other value hides the button. A non-blank url is URL-decoded
        // as UTF-8, so a%20b becomes a b.
        val viewType = scheme.parameter["type"] ?: ""
        val backButton = scheme.parameter["back_button"]?.let { backButton ->
            backButton == "y"
        } ?: true
        val url = scheme.parameter["url"]?.let {  urlString ->
            if (urlString.isBlank()) urlString else URLDecoder.decode(urlString, "UTF-8")
        } ?: ""
        addView(viewType, url, backButton)
    }
}
