/*
 * Acts as an invisible entry point that hands itself, on creation, and any later intent to
 * AuthV4ProviderWeChat, then finishes without showing anything.
 */
package com.galvivo.authv4.provider

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galvivo.HiveActivity
import com.galvivo.logger.LoggerImpl

internal class WXEntryActivity : Activity() {
    override fun attachBaseContext(newBase: Context?) {
        LoggerImpl.d("MainActivity", "WXEntryActivity::attachBaseContext")
        // When newBase is null, super.attachBaseContext is skipped.
        newBase?.also {
            super.attachBaseContext(HiveActivity.attachBaseContext(it))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoggerImpl.d("MainActivity", "WXEntryActivity::onCreate")
        // Runs before finish, so the provider gets this activity while it is still active.
        AuthV4ProviderWeChat.onActivityCreated(this)

        // no need to show anything
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LoggerImpl.d("MainActivity", "WXEntryActivity::onNewIntent")
        // Covers intents delivered to an already running instance.
        AuthV4ProviderWeChat.onActivityNewIntent(intent)

        // no need to show anything
        finish()
    }
}
