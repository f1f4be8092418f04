/*
 * Keeps a clock anchored to a timestamp passed to setBaseTime. After that call the current time is
 * that timestamp plus the monotonic elapsedRealtime since the call, so later wall-clock changes
 * are ignored. Before the call the device's own clock is used. Both accessors read one
 * computation, so the Date and Timestamp forms agree.
 */
package com.galvivo.core

import android.os.SystemClock
import java.sql.Timestamp
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object HiveTime {

	private var userTimestamp: Timestamp? = null
    private var baseTimeInterval = 0L

	private fun hiveCurrentTimestampTime() = (userTimestamp?.let { it.time + elapsedTimeFromOriginNetworkTime() }
		?: Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).timeInMillis)

    private fun elapsedTimeFromOriginNetworkTime() = SystemClock.elapsedRealtime() - baseTimeInterval
    /**
     * Tests the stored elapsedRealtime reading taken by setBaseTime.
     */
    fun isSetBaseTime() = baseTimeInterval != 0L
    val isSetBaseTime: Boolean @JvmName("isSetBaseTimeValue") get() = isSetBaseTime()

    fun setBaseTime(timestamp: Timestamp) {
        userTimestamp = timestamp
        baseTimeInterval = SystemClock.elapsedRealtime()
    }

    val hiveTime: Date @JvmName("hiveTimeValue") get() = getHiveTime()
    val hiveTimeTimestamp: Timestamp @JvmName("hiveTimeTimestampValue") get() = getHiveTimeTimestamp()

    fun getHiveTime() = Date(hiveCurrentTimestampTime())
    fun getHiveTimeTimestamp() = Timestamp(hiveCurrentTimestampTime())
}
