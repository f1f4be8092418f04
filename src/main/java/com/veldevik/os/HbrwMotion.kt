/*
 * Wraps the device step counter sensor as a process-wide singleton that reports to callbacks set
 * by the client. getInstance builds the instance, enables the boot receiver, gets the
 * SensorManager and registers the listener at once. From then on every sensor event updates the
 * persisted daily tally, but mOnSuccess and mOnFail hear of events only while mIsRequestingUpdates
 * is true. onPause remembers that flag, clears it and arms an alarm five seconds out for the step
 * service; onResume restores updates and cancels that alarm. Set the callbacks before startUpdate,
 * or failures are dropped.
 */
package com.veldevik.os

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.util.Log

import androidx.core.content.ContextCompat

import com.veldevik.HbrwSDK
import com.veldevik.SdkBinderCallback
import com.veldevik.util.HbrwInfoToLua

import org.json.JSONObject

class HbrwMotion private constructor() {
    private val mTag = HbrwMotion::class.java.name
    /**
     * True only while mListener is registered; it stops double registration and is reset by
     * stopUpdateInternal.
     */
    private var mIsReadyListener = false
    /**
     * Gates whether sensor events are forwarded to the callbacks; the listener itself may stay
     * registered while this is false.
     */
    private var mIsRequestingUpdates = false
    /**
     * Carries the request state across a pause so onResume can restart forwarding.
     */
    private var mResumeUpdates = false
    /**
     * Assigned in getInstance before startUpdateInternal runs; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mSensorManager: SensorManager
    private var mOnSuccess: SdkBinderCallback? = null
    private var mOnFail: SdkBinderCallback? = null

    /**
     * True only when the step counter feature exists and, on Android 10 and later,
     * ACTIVITY_RECOGNITION is granted.
     */
    private fun checkPermissionAndAvailable(): Boolean {
        val activity = HbrwSDK.getInstance().mainActivity
        return isAvailable(activity) && checkPermission(activity)
    }

    private fun startScheduler() {
        if (!checkPermissionAndAvailable()) {
            mOnFail?.onFinish("fail", HbrwInfoToLua.makeJsonObject(-7103, "not available.").toString())
            return
        }

        val activity = HbrwSDK.getInstance().mainActivity
        // Clears any pending alarm and sends the stop action to the service before arming a new
        // alarm.
        stopScheduler()
        HbrwMotionStepScheduler.setScheduleAfterMillSec(activity, 5000L)
    }

    /**
     * Returns true if the listener is already registered or registration succeeds; otherwise it
     * reports -7103 (unavailable) or -7101 (registration failed) to mOnFail.
     */
    private fun startUpdateInternal(): Boolean {
        if (!checkPermissionAndAvailable()) {
            mOnFail?.onFinish("fail", HbrwInfoToLua.makeJsonObject(-7103, "not available.").toString())
            return false
        }

        if (mIsReadyListener) {
            return true
        }

        val sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        // If no default step counter exists, getDefaultSensor returns null and registration fails,
        // giving -7101.
        mIsReadyListener = mSensorManager.registerListener(mListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        if (!mIsReadyListener) {
            mOnFail?.onFinish("fail", HbrwInfoToLua.makeJsonObject(-7101, "registerListener failed.").toString())
            return false
        }

        return true
    }

    private fun stopScheduler() {
        val activity = HbrwSDK.getInstance().mainActivity
        HbrwMotionStepScheduler.cancelSchedule(activity)
    }

    /**
     * Leaves mIsRequestingUpdates untouched, so a later startUpdate registers again.
     */
    private fun stopUpdateInternal() {
        mSensorManager.unregisterListener(mListener)
        mIsReadyListener = false
    }

    /**
     * Maps to authorized when both checks pass, restricted when the feature is missing, and denied
     * when the feature exists but permission is missing.
     */
    fun getPermissionStatus(): String {
        val activity = HbrwSDK.getInstance().mainActivity
        return when {
            isAvailable(activity) && checkPermission(activity) ->
                "authorized"
            !isAvailable(activity) ->
                "restricted"
            else ->
                "denied"
        }
    }

    /**
     * Only unregisters the listener; any alarm armed by onPause stays set.
     */
    fun onDestroy() {
        stopUpdateInternal()
    }

    fun onPause() {
        // Saves the flag before clearing it, so no callbacks fire while paused and the stored
        // tally keeps updating.
        mResumeUpdates = mIsRequestingUpdates
        mIsRequestingUpdates = false
        startScheduler()
    }

    fun onResume() {
        // startUpdate sets the flag again only if registration succeeds; the schedule is cancelled
        // either way.
        if (mIsRequestingUpdates || mResumeUpdates) {
            mResumeUpdates = false
            startUpdate()
        }

        stopScheduler()
    }

    /**
     * Reads the persisted values rather than the sensor, so step and recordedTodayStep both carry
     * the stored count for today.
     */
    fun requestMotion() {
        val activity = HbrwSDK.getInstance().mainActivity
        val yesterdayStep = HbrwMotionSharedPreference.getYesterdayTotalStep(activity)
        val daily = HbrwMotionSharedPreference.getTodayTotalStep(activity)
        val jObject = JSONObject()
        jObject.put("step", daily)
        jObject.put("recordedTodayStep", daily)
        jObject.put("yesterdayStep", yesterdayStep)
        jObject.put("timestamp", System.currentTimeMillis())
        jObject.put("accuracy", 1)
        mOnSuccess?.onFinish("success", jObject.toString())
    }

    private val mListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
            mOnSuccess?.onFinish("log", "info")
        }

        override fun onSensorChanged(sensorEvent: SensorEvent) {
            if (sensorEvent.sensor.type != Sensor.TYPE_STEP_COUNTER) {
                return
            }

            // The counter reports a running total since the last reboot; firstOrNull gives null
            // for an empty values array.
            val step = sensorEvent.values.firstOrNull()

            step?.also {
                val activity = HbrwSDK.getInstance().mainActivity
                // Runs before the request check, so the daily tally advances even when no client
                // asked for updates.
                HbrwMotionSharedPreference.checkStepDaily(activity, it.toLong())
                Log.d("KAMI", "app step count : $it")
            }

            if (!mIsRequestingUpdates) {
                return
            }

            if (null == step) {
                mOnFail?.onFinish("fail", HbrwInfoToLua.makeJsonObject(-7102, "step is null").toString())
            } else {
                // The success payload is built from the whole sensor event, not from the daily
                // tally.
                mOnSuccess?.onFinish("success", HbrwInfoToLua.makeJsonObject(sensorEvent).toString())
            }
        }
    }

    fun startUpdate() {
        if (startUpdateInternal()) {
            mIsRequestingUpdates = true
        }
    }

    fun setOnFail(callback: SdkBinderCallback) {
        mOnFail = callback
    }

    fun setOnSuccess(callback: SdkBinderCallback) {
        mOnSuccess = callback
    }

    /**
     * Only clears the flags; the listener stays registered and the daily tally keeps updating
     * until onDestroy.
     */
    fun stopUpdate() {
        mResumeUpdates = false
        mIsRequestingUpdates = false
    }

    companion object {
        @Volatile
        private var instance: HbrwMotion? = null

        fun checkPermission(context: Context): Boolean {
            // Before Android 10 step counting needs no runtime permission, so it counts as
            // granted.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) true
            else ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED
        }

        fun isAvailable(context: Context): Boolean {
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)
        }

        /**
         * Double-checked locking; the first call needs HbrwSDK's main activity and also enables
         * the boot receiver and registers the listener.
         */
        fun getInstance(): HbrwMotion = instance ?: synchronized(this) {
            instance ?: HbrwMotion().also {
                instance = it
                HbrwMotionBootReceiver.activate()
                val activity = HbrwSDK.getInstance().mainActivity
                it.mSensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
                it.startUpdateInternal()
            }
        }
    }
}
