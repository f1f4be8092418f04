package com.galvivo.ui.common

import android.app.Activity
import android.os.Bundle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.common.model.HiveCustomViewBannerData
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.model.HiveViewData
import com.galvivo.ui.common.model.OnClosedListener
import com.galvivo.ui.common.view.HiveCustomViewBanner
import com.galvivo.ui.common.view.HiveFullscreenView

/**
 * Shows a Hive web screen (full screen or framed) in a HiveUiActivity of its own; the screen ends
 * the activity when it closes and tells the closed listeners.
 */
class HiveUi(private val context: Activity, private val data: HiveViewData) {
    private val closedListeners = ArrayList<OnClosedListener>()

    fun addOnClosedListener(listener: OnClosedListener): HiveUi {
        closedListeners.add(listener)
        return this
    }

    fun show() {
        val onClosed = OnClosedListener { closedListeners.forEach { it.onClosed() } }
        HiveUiActivity.launch(context, object : OnActivityLifecycle() {
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                activity.setContentView(when (data) {
                    is HiveFullscreenViewData -> HiveFullscreenView(activity, data, onClosed)
                    is HiveCustomViewBannerData -> HiveCustomViewBanner(activity, data, onClosed)
                })
            }
        })
    }
}
