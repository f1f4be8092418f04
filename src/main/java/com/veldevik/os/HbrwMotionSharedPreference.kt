/*
 * Keeps daily step bookkeeping in a private SharedPreferences file named after the package plus
 * ".motion". checkStepDaily gets each raw counter reading. At the first reading of a new calendar
 * day it stores that reading as the baseline, with its time, and zeroes today's count. Later
 * readings that day set today's count to the reading minus the baseline. The restarted flag, set
 * by the boot receiver, freezes today's count until the next rollover clears it. HbrwMotion reads
 * these values through the getters, and read and write give plain string access to the same file.
 */
package com.veldevik.os

import android.content.Context
import android.content.SharedPreferences

import java.util.Calendar
import java.util.Date

class HbrwMotionSharedPreference {
    companion object {
        private const val mMotionPrefName = ".motion"
        private const val mMotionYesterdayStepKey = "yesterday_step"
        private const val mMotionYesterdayStepTimestampKey = "yesterday_step_timestamp"
        private const val mMotionTodayStepKey = "recorded_today_step"
        private const val mMotionRestartedKey = "is_restarted"

        private fun getSharedPref(context: Context): SharedPreferences {
            return context.getSharedPreferences(context.packageName + mMotionPrefName, Context.MODE_PRIVATE)
        }

        /**
         * Example: with baseline 1200 stored today, reading 1850 stores 650 for today; reading 900
         * gives a negative difference and leaves the stored value as it was.
         */
        fun checkStepDaily(context: Context, step: Long) {
            val pref = getSharedPref(context)

            val currentTimestamp = Calendar.getInstance()
            val currentYear = currentTimestamp.get(Calendar.YEAR)
            val currentMonth = currentTimestamp.get(Calendar.MONTH)
            val currentDay = currentTimestamp.get(Calendar.DAY_OF_MONTH)

            // The default of 0 is the epoch, which never matches today, so the first call ever
            // takes the rollover branch.
            val prevStepTimestamp = pref.getLong(mMotionYesterdayStepTimestampKey, 0)
            val prevTimestamp = Calendar.getInstance()
            prevTimestamp.time = Date(prevStepTimestamp)
            val prevYear = prevTimestamp.get(Calendar.YEAR)
            val prevMonth = prevTimestamp.get(Calendar.MONTH)
            val prevDayOfMonth = prevTimestamp.get(Calendar.DAY_OF_MONTH)

            // Both dates are compared field by field in the device's default time zone.
            val isSameDay = currentDay == prevDayOfMonth && currentMonth == prevMonth && currentYear == prevYear

            // as soon as date moves to next date, yesterday's amount is saved and today's amount is initialized
            // on the same day, a negative difference or a set restarted flag leaves today's amount unchanged.
            if (!isSameDay) {
                with(pref.edit()) {
                    // This key holds the counter reading taken at the first event of the day,
                    // which is used as the baseline.
                    putLong(mMotionYesterdayStepKey, step)
                    // Stores the time of this reading, not midnight; only its date matters for the
                    // next comparison.
                    putLong(mMotionYesterdayStepTimestampKey, System.currentTimeMillis())
                    putLong(mMotionTodayStepKey, 0L)
                    putBoolean(mMotionRestartedKey, false)
                    apply()
                }
            } else {
                val isRestarted = pref.getBoolean(mMotionRestartedKey, false)
                if (!isRestarted) {
                    with(pref.edit()) {
                        val prevDaily = pref.getLong(mMotionYesterdayStepKey, 0L)
                        val diff = step - prevDaily
                        if (diff >= 0L) {
                            putLong(mMotionTodayStepKey, diff)
                            apply()
                        }
                    }
                }
            }
        }

        /**
         * Clearing also removes the timestamp, so the next checkStepDaily starts a new day with
         * the next reading as its baseline.
         */
        fun deleteSharedPref(context: Context) {
            val pref = getSharedPref(context)
            val editor = pref.edit()
            editor.clear()
            editor.apply()
        }

        fun getRestarted(context: Context): Boolean {
            val pref = getSharedPref(context)
            return pref.getBoolean(mMotionRestartedKey, false)
        }

        fun getTodayTotalStep(context: Context): Long {
            val pref = getSharedPref(context)
            return pref.getLong(mMotionTodayStepKey, 0L)
        }

        fun getYesterdayTotalStep(context: Context): Long {
            val pref = getSharedPref(context)
            return pref.getLong(mMotionYesterdayStepKey, 0L)
        }

        fun read(context: Context, key: String): String? {
            return getSharedPref(context).getString(key, null)
        }

        fun setRestarted(context: Context, isRestarted: Boolean) {
            val pref = getSharedPref(context)
            with(pref.edit()) {
                putBoolean(mMotionRestartedKey, isRestarted)
                apply()
            }
        }

        fun write(context: Context, key: String, value: String) {
            with(getSharedPref(context).edit()) {
                putString(key, value)
                apply()
            }
        }
    }
}
