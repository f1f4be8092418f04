/*
 * Passes the received intent to the callback, then unregisters itself from the given
 * LocalBroadcastManager, so it handles at most one broadcast.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * 一次性广播
 */
class LocalBroadcastOneShotReceiver(
    @JvmField val callback: (Intent?) -> Unit,
    @JvmField val broadcastManager: LocalBroadcastManager
) : BroadcastReceiver() {


    override fun onReceive(context: Context, intent: Intent?) {
        callback.invoke(intent)
        broadcastManager.unregisterReceiver(this)
    }
}
