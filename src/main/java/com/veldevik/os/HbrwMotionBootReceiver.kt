/*
 * Re-arms the step service after a reboot and flags the stored tally as disrupted. activate,
 * called from HbrwMotion.getInstance, enables this receiver component. On boot completion
 * onReceive schedules the service one minute out and sets the restarted flag if a baseline is
 * stored.
 */
package com.veldevik.os

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log

import com.veldevik.HbrwSDK

class HbrwMotionBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("KAMI", "onReceive : intent is ${intent.action}")
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> {
                HbrwMotionStepScheduler.setScheduleNextTime(context)
                // The counter restarts from zero after a reboot, so later readings would fall
                // below the stored baseline; the flag freezes today's count until the date
                // changes.
                if (HbrwMotionSharedPreference.getYesterdayTotalStep(context) > 0) {
                    HbrwMotionSharedPreference.setRestarted(context, true)
                }
            }
        }
    }

    companion object {
        fun activate() {
            // set receiver active
            val activity = HbrwSDK.getInstance().mainActivity
            // DONT_KILL_APP keeps the running process alive while the component state changes.
            activity.packageManager.setComponentEnabledSetting(
                ComponentName(activity, HbrwMotionBootReceiver::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        }
    }
}
