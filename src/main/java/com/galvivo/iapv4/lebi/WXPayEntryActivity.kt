/*
 * Activity that hands its creation and any new intent to LebiOnWXPay, then finishes at once
 * without showing a screen of its own. Before attaching, its base context is wrapped by
 * HiveActivity. If the supplied context is null, the super call is skipped.
 */
package com.galvivo.iapv4.lebi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galvivo.HiveActivity
import com.galvivo.logger.LoggerImpl

class WXPayEntryActivity : Activity() {

    override fun attachBaseContext(newBase: Context?) {
        LoggerImpl.d("MainActivity", "WXPayEntryActivity::attachBaseContext")

        newBase?.let {
            super.attachBaseContext(HiveActivity.attachBaseContext(it))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoggerImpl.d("MainActivity", "WXPayEntryActivity::onCreate")
        LebiOnWXPay.onActivityCreated(this)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LoggerImpl.d("MainActivity", "WXPayEntryActivity::onNewIntent")
        LebiOnWXPay.onActivityNewIntent(intent)
        finish()
    }

    companion object {
        private var mOrderId: String? = null
        /**
         * Stores the id in a companion field that all instances share.
         */
        fun setOrderId(orderId: String) {
            mOrderId = orderId
        }
    }
}
