/*
 * Reports device-wide RAM figures in bytes, obtained from ActivityManager through the SDK's main
 * activity. Each property access fills a fresh MemoryInfo; usedMemory takes one snapshot so that
 * total and available come from the same reading.
 */
package com.veldevik.os

import android.app.ActivityManager
import android.content.Context
import com.veldevik.HbrwSDK

class HbrwMemory {
    companion object {
        private val memoryInfo: ActivityManager.MemoryInfo
            get() {
                // Without a main activity this object stays unfilled and its fields keep their
                // zero defaults, so all three properties report 0.
                val memInfo = ActivityManager.MemoryInfo()
                val context = HbrwSDK.instance?.mainActivity
                context?.let {
                    val activityManager = it.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    activityManager.getMemoryInfo(memInfo)
                }
                return memInfo
            }

        val availableMemory: Long
            get() = memoryInfo.availMem
        val usedMemory: Long
            get() {
                // 한 번 조회한 값으로 계산합니다.
                val info = memoryInfo
                // For example, 8 GB total with 3 GB available gives 5 GB used.
                return info.totalMem - info.availMem
            }
        val physicalMemory: Long
            get() = memoryInfo.totalMem
    }
}
