/*
 * Runs a repayment screen inside a generic UI activity that it launches itself. show() stores the
 * listener and passes this object to HiveUiActivity.launch, so the hosted activity's lifecycle
 * callbacks arrive here. onCreate inflates the layout, binds the views, wires the clicks and
 * paints from the data source. The other callbacks mostly forward to the optional
 * activityLifecycle. isShowing and lunchActivity are set in onCreate and cleared in onDestroy, and
 * refresh only paints between those two points.
 */
package com.galvivo.iapv4.repayment.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.core.Logger
import com.galvivo.iapv4.repayment.R
import com.galvivo.iapv4.repayment.ui.model.RepaymentListener
import com.galvivo.iapv4.repayment.ui.source.RepaymentSource
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.effect.setTouchEffect

/**
 * parentActivity is used only as the origin for the launch in show; all views are looked up in the
 * activity handed to onCreate.
 */
class RepaymentUi(
    private val parentActivity: Activity,
    private val dataSource: RepaymentSource,
    var activityLifecycle: OnActivityLifecycle? = null
) : OnActivityLifecycle() {

    private lateinit var rectangle1Title: TextView
    private lateinit var rectangle1Content: TextView

    private lateinit var rectangle2Title: TextView
    private lateinit var rectangle2Refresh: AppCompatImageView

    private lateinit var rectangle2RecyclerViewAdapter: RepaymentItemViewAdapter

    private lateinit var rectangle2CsCode: TextView
    private lateinit var rectangle2InquireButton: TextView
    private lateinit var rectangle2StartGameButton: TextView

    var lunchActivity: Activity? = null
    /**
     * Becomes true in onCreate and false in onDestroy; it blocks a second launch in show and gates
     * refresh.
     */
    var isShowing: Boolean = false
        private set
    /**
     * Set only by show before the launch, so it is already present when onCreate hands it to the
     * adapter.
     */
    private var listener: RepaymentListener? = null

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d("[RepaymentUi] onActivityResult")
        activityLifecycle?.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        // recreate tears the activity down and rebuilds it; onDestroy checks isRecreated() so the
        // listener's onDestroy is not triggered by this rebuild.
        activity.recreate()
        activityLifecycle?.onConfigurationChanged(activity, newConfig)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        lunchActivity = activity
        isShowing = true
        // The lateinit view fields below are assigned only after this inflate; refreshViews reads
        // them all, so it must not run before this method finishes.
        activity.setContentView(R.layout.hive_repayment)

        rectangle1Title = activity.findViewById(R.id.hive_repayment_rectangle_1_title)
        rectangle1Content = activity.findViewById(R.id.hive_repayment_rectangle_1_content)

        rectangle2Title = activity.findViewById(R.id.hive_repayment_rectangle_2_title)
        rectangle2Refresh = activity.findViewById<AppCompatImageView>(R.id.hive_repayment_rectangle_2_refresh).also {
            it.setTouchEffect { view -> onRefreshClick(view) }
        }
        activity.findViewById<RecyclerView>(R.id.hive_repayment_rectangle_2_recycler_view).also {
            it.layoutManager = LinearLayoutManager(activity)
            // The adapter reads from the same dataSource and gets the listener value current at
            // this moment.
            rectangle2RecyclerViewAdapter = RepaymentItemViewAdapter(activity, dataSource, listener)
            it.adapter = rectangle2RecyclerViewAdapter
        }

        rectangle2CsCode = activity.findViewById(R.id.hive_repayment_rectangle_2_cs_code)
        rectangle2InquireButton = activity.findViewById<TextView>(R.id.hive_repayment_rectangle_2_inquire_button).also {
            it.setTouchEffect { view -> onInquiryClick(view) }
        }
        rectangle2StartGameButton = activity.findViewById<TextView>(R.id.hive_repayment_rectangle_2_start_game_button).also {
            // The tap is ignored unless every item is complete, in addition to the button being
            // disabled by refreshViews.
            it.setTouchEffect {
                if (dataSource.isFullComplete()) {
                    listener?.onStartGame()
                    // Finishing leads to onDestroy, which checks isCalledFinish() before calling
                    // the listener's onDestroy.
                    activity.finish()
                }
            }
        }

        // Runs after every view is bound; isShowing is already true, so this posts the first
        // paint.
        refresh()
        activityLifecycle?.onCreate(activity, savedInstanceState)
    }

    override fun onDestroy(activity: Activity) {
        // The listener hears onDestroy only when the activity is neither finished through finish()
        // nor being recreated.
        if (!isCalledFinish() && !isRecreated()) {
            listener?.onDestroy()
        }
        isShowing = false
        // With lunchActivity null, later refresh calls find no activity and paint nothing.
        lunchActivity = null
        activityLifecycle?.onDestroy(activity)
    }

    override fun onMultiWindowModeChanged(activity: Activity, isInMultiWindowMode: Boolean, newConfig: Configuration) {
        activityLifecycle?.onMultiWindowModeChanged(activity, isInMultiWindowMode, newConfig)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        activityLifecycle?.onNewIntent(activity, intent)
    }

    override fun onPause(activity: Activity) {
        activityLifecycle?.onPause(activity)
    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        activityLifecycle?.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }

    override fun onRestart(activity: Activity) {
        activityLifecycle?.onRestart(activity)
    }

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        activityLifecycle?.onRestoreInstanceState(activity, savedInstanceState, persistentState)
    }

    override fun onResume(activity: Activity) {
        activityLifecycle?.onResume(activity)
    }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        activityLifecycle?.onSaveInstanceState(activity, outState)
    }

    override fun onStart(activity: Activity) {
        activityLifecycle?.onStart(activity)
    }

    override fun onStop(activity: Activity) {
        activityLifecycle?.onStop(activity)
    }

    override fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {
        activityLifecycle?.onWindowFocusChanged(activity, hasFocus)
    }

    private fun refreshViews(activity: Activity) {
        rectangle1Title.text = dataSource.guideTitle
        rectangle1Content.text = dataSource.guideContent

        // For example, if the two string resources resolve to "Items" and "cases", with 2 of 5
        // complete, the title reads "Items (2/5 cases)".
        val title = StringBuilder(activity.resources.getString(R.string.hive_repayment_repayment_item))
            .append(" (").append(dataSource.getCompleteCount()).append("/").append(dataSource.getFullCount())
            .append(" ").append(activity.resources.getString(R.string.hive_repayment_cases)).append(")")
        rectangle2Title.text = title.toString()
        // The adapter reads dataSource directly, so a full rebind picks up whatever changed there.
        rectangle2RecyclerViewAdapter.notifyDataSetChanged()

        rectangle2CsCode.text = "CS Code : ${dataSource.csCode}"
        rectangle2InquireButton.text = activity.resources.getString(R.string.hive_repayment_customer_support)
        rectangle2StartGameButton.also {
            it.text = activity.resources.getString(R.string.hive_repayment_start_game)
            // Background and text colour come from theme attributes resolved to resource ids; the
            // disabled branch only clears isEnabled and leaves any styling applied by an earlier
            // enabled pass.
            if (dataSource.isFullComplete()) {
                it.isEnabled = true
                val tv1 = TypedValue()
                activity.theme.resolveAttribute(com.galvivo.ui.R.attr.hiveDefaultPopupMainButton, tv1, true)
                it.background = ContextCompat.getDrawable(activity, tv1.resourceId)

                val tv2 = TypedValue()
                activity.theme.resolveAttribute(com.galvivo.ui.R.attr.commonWhite, tv2, true)
                it.setTextColor(ContextCompat.getColor(activity, tv2.resourceId))
            } else {
                it.isEnabled = false
            }
        }
    }

    fun show(repaymentListener: RepaymentListener) {
        Logger.d("[RepaymentUi] show")
        // A call while the screen is open is ignored entirely, including the new listener.
        if (!isShowing) {
            this.listener = repaymentListener
            val dataIntent = Intent().apply {
                // The host activity reads this extra to pick which child screen to show.
                putExtra("hive_ui_activity_child_style", "Repayment")
            }
            HiveUiActivity.launch(parentActivity, dataIntent, this)
        }
    }

    private fun onInquiryClick(@Suppress("UNUSED_PARAMETER")view: View) {
        listener?.onInquiry(dataSource.inquiryUrl)
    }

    private fun onRefreshClick(@Suppress("UNUSED_PARAMETER")view: View) {
        listener?.onRefresh()
    }

    /**
     * Callable from any thread, because the repaint is posted through runOnUiThread.
     */
    fun refresh() {
        Logger.d("[RepaymentUi] refresh")
        if (isShowing) {
            // lunchActivity can still be null if onCreate has not yet run, in which case nothing
            // is painted.
            lunchActivity?.let { l ->
                l.runOnUiThread {
                    refreshViews(l)
                }
            }
        } else {
            Logger.d("[RepaymentUi] is not showing")
        }
    }
}
