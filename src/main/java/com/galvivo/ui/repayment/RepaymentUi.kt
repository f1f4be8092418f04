/*
 * Builds the repayment screen inside an activity launched through HiveUiActivity and passes each
 * lifecycle callback on to an optional wrapped OnActivityLifecycle. show stores the listener and
 * launches the host. onCreate then loads the layout, binds the views, wires the two buttons and
 * calls refresh. refresh copies RepaymentSource values into the views on the UI thread. isShowing
 * and lunchActivity are set in onCreate and cleared in onDestroy, so refresh only acts between
 * those two calls.
 */
package com.galvivo.ui.repayment

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.core.Logger
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.repayment.model.RepaymentListener
import com.galvivo.ui.repayment.source.RepaymentSource

/**
 * 설명     : Repayment UI 요소 구성 담당
 */

class RepaymentUi(
    private val parentActivity: Activity,
    private val dataSource: RepaymentSource,
    activityLifecycle: OnActivityLifecycle? = null
) : OnActivityLifecycle() {
    /**
     * Each lateinit view is assigned in onCreate. Reading one earlier throws, which is why refresh
     * checks isShowing first.
     */
    private lateinit var rectangle1Title: TextView
    private lateinit var rectangle1Content: TextView

    private lateinit var rectangle2Title: TextView
    private lateinit var rectangle2RecyclerViewAdapter: RepaymentItemViewAdapter
    private lateinit var rectangle2CsCode: TextView
    private lateinit var rectangle2InquireButton: TextView
    private lateinit var rectangle2StartGameButton: TextView

    /**
     * Set only by show. The adapter receives whatever value this holds when onCreate runs, so
     * reassigning it later does not reach the adapter.
     */
    private var listener: RepaymentListener? = null

    /**
     * The activity currently hosting the screen, or null outside the onCreate to onDestroy window.
     */
    var lunchActivity: Activity? = null

    /**
     * Optional delegate that each overridden callback forwards to after its own handling.
     */
    var activityLifecycle: OnActivityLifecycle? = activityLifecycle

    /**
     * True from onCreate until onDestroy. show uses it so a second host is not launched while one
     * is open.
     */
    var isShowing = false
        private set

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        Logger.d("[RepaymentUi] onActivityResult")
        this.activityLifecycle?.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * Activity 가 Back 이벤트가 발생 되었을때 처리
     *
     * @return 처리완료 여부
     */
    override fun onBackPressed(): Boolean {
        // Always reports the back event as handled and does not forward it to the delegate.
        return true
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        // Recreating runs onDestroy and onCreate again, which reloads the layout and rebinds every
        // view for the new configuration.
        activity.recreate()
        this.activityLifecycle?.onConfigurationChanged(activity, newConfig)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        lunchActivity = activity

        isShowing = true
        activity.setContentView(R.layout.hive_repayment)

        rectangle1Title = activity.findViewById(R.id.hive_repayment_rectangle_1_title)
        rectangle1Content = activity.findViewById(R.id.hive_repayment_rectangle_1_content)

        rectangle2Title = activity.findViewById(R.id.hive_repayment_rectangle_2_title)
        val rectangle2RecyclerView: RecyclerView =
            activity.findViewById(R.id.hive_repayment_rectangle_2_recycler_view)
        val linearLayoutManager = LinearLayoutManager(activity)
        rectangle2RecyclerView.layoutManager = linearLayoutManager
        rectangle2RecyclerViewAdapter = RepaymentItemViewAdapter(activity, dataSource, listener)
        rectangle2RecyclerView.adapter = rectangle2RecyclerViewAdapter
        rectangle2CsCode = activity.findViewById(R.id.hive_repayment_rectangle_2_cs_code)

        rectangle2InquireButton =
            activity.findViewById<TextView>(R.id.hive_repayment_rectangle_2_inquire_button)
                .apply {
                    setTouchEffect {
                        // The inquiry URL is read from the source at each tap, not when the button
                        // is set up.
                        listener?.onInquiry(dataSource.getInquiryUrl())
                    }
                }


        rectangle2StartGameButton =
            activity.findViewById<TextView>(R.id.hive_repayment_rectangle_2_start_game_button)
                .apply {
                    setTouchEffect {
                        // The tap does nothing until every item is complete. This matches the
                        // enabled state that refresh sets.
                        if (dataSource.isFullComplete()) {
                            listener?.onStartGame()
                            // The listener hears about the game start before the repayment
                            // activity is closed.
                            activity.finish()
                        }
                    }
                }
        // Runs after all views are bound and isShowing is true. Called any earlier, refresh would
        // only log and skip.
        refresh()
        this.activityLifecycle?.onCreate(activity, savedInstanceState)
    }

    override fun onDestroy(activity: Activity) {
        // The listener's onDestroy fires only when both isCalledFinish() and isRecreated() return
        // false. A recreation from onConfigurationChanged therefore does not notify it.
        if (false == isCalledFinish() && false == isRecreated()) {
            listener?.onDestroy()
        }

        // From here on, refresh logs and does nothing until the next onCreate.
        isShowing = false
        lunchActivity = null

        this.activityLifecycle?.onDestroy(activity)
    }

    override fun onMultiWindowModeChanged(
        activity: Activity,
        isInMultiWindowMode: Boolean,
        newConfig: Configuration
    ) {
        this.activityLifecycle?.onMultiWindowModeChanged(activity, isInMultiWindowMode, newConfig)
    }

    override fun onPause(activity: Activity) {
        this.activityLifecycle?.onPause(activity)
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        this.activityLifecycle?.onRequestPermissionsResult(
            activity,
            requestCode,
            permissions,
            grantResults
        )
    }

    override fun onRestart(activity: Activity) {
        this.activityLifecycle?.onRestart(activity)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        this.activityLifecycle?.onNewIntent(activity, intent)
    }

    override fun onResume(activity: Activity) {
        this.activityLifecycle?.onResume(activity)
    }

    override fun onStart(activity: Activity) {
        this.activityLifecycle?.onStart(activity)
    }

    override fun onStop(activity: Activity) {
        this.activityLifecycle?.onStop(activity)
    }

    override fun onRestoreInstanceState(
        activity: Activity,
        savedInstanceState: Bundle?,
        persistentState: PersistableBundle?
    ) {
        this.activityLifecycle?.onRestoreInstanceState(activity, savedInstanceState, persistentState)
    }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        this.activityLifecycle?.onSaveInstanceState(activity, outState)
    }

    override fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {
        this.activityLifecycle?.onWindowFocusChanged(activity, hasFocus)
    }

    /**
     * Can be called from any thread because the view updates are posted to the UI thread. If
     * lunchActivity is null, nothing is updated.
     */
    fun refresh() {
        Logger.d("[RepaymentUi] refresh")
        if (isShowing) {
            val activity = lunchActivity
            activity?.runOnUiThread {
                rectangle1Title.text = dataSource.getGuideTitle()
                rectangle1Content.text = dataSource.getGuideContent()
                val repaymentItem = activity.resources.getString(R.string.hive_repayment_repayment_item)
                val cases = activity.resources.getString(R.string.hive_repayment_cases)
                // With 2 of 5 items complete, the title reads "<repayment item> (2/5 <cases>)".
                rectangle2Title.text = "$repaymentItem (${dataSource.getCompleteCount()}/${dataSource.getFullCount()} $cases)"
                rectangle2RecyclerViewAdapter.notifyDataSetChanged()
                rectangle2CsCode.text = "CS Code : " + dataSource.getCsCode()
                rectangle2InquireButton.text = activity.resources.getString(R.string.hive_repayment_customer_support)
                rectangle2StartGameButton.text =  activity.resources.getString(R.string.hive_repayment_start_game)
                // Only the enabled branch changes the background and text color. The disabled
                // branch keeps whatever style the button already had.
                if (dataSource.isFullComplete()) {
                    rectangle2StartGameButton.isEnabled = true

                    // 테마의 기본 메인 버튼 배경과 흰색 글씨 적용
                    val outValue = TypedValue()
                    // With resolveRefs set to true, resourceId holds the drawable that the theme
                    // attribute points to, ready for ContextCompat.getDrawable.
                    activity.getTheme()
                        .resolveAttribute(R.attr.hiveDefaultPopupMainButton, outValue, true)
                    val attribute = outValue.resourceId

                    rectangle2StartGameButton.background = ContextCompat.getDrawable(
                        activity, attribute
                    )

                    val whiteValue = TypedValue()
                    activity.theme.resolveAttribute(R.attr.commonWhite, whiteValue, true)
                    val white = whiteValue.resourceId
                    rectangle2StartGameButton.setTextColor(
                        ContextCompat.getColor(
                            activity, white
                        )
                    )
                } else {
                    rectangle2StartGameButton.isEnabled = false
                }
            }
        } else {
            Logger.d("[RepaymentUi] is not showing")
        }
    }

    fun show(repaymentListener: RepaymentListener) {
        Logger.d("[RepaymentUi] show")
        // Repeated calls while the screen is showing are ignored, so the first listener stays in
        // place.
        if (isShowing == false) {
            this.listener = repaymentListener
            // Hands this object to HiveUiActivity.launch as the lifecycle handler for the new
            // activity.
            HiveUiActivity.launch(parentActivity, this)
        }
    }
}
