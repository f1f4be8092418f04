package com.veldevik.util

import android.app.ActivityManager
import android.content.Context

import com.veldevik.HbrwSDK

/**
 * 메모리 관련 처리 클래스
 *
 */
class HbrwMemory {

    companion object {
        /**
         * Takes a fresh snapshot on every call and needs HbrwSDK's mainActivity already set.
         * Values from two separate getters may come from different moments.
         */
        private fun getMemoryInfo(): ActivityManager.MemoryInfo {
            val activityManager =
                HbrwSDK.instance.mainActivity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)

            return memoryInfo
        }

        /**
         * 사용 가능한 메모리 정보를 리턴한다.
         *
         * @return 사용 가능한 메모리 (bytes).
         */
        fun getAvailableMemory(): Long {
            val memoryInfo = getMemoryInfo()
            return memoryInfo.availMem
        }

        /**
         * 전체 메모리 정보를 리턴한다.
         *
         * @return 전체 메모리 (bytes).
         */
        fun getPhysicalMemory(): Long {
            val memoryInfo = getMemoryInfo()
            return memoryInfo.totalMem
        }

        /**
         * 사용중인 메모리 정보를 리턴한다.
         *
         * @return 사용중인 메모리 (bytes).
         */
        fun getUsedMemory(): Long {
            val memoryInfo = getMemoryInfo()
            // Both fields come from one snapshot. Example: totalMem 4,000,000,000 minus availMem
            // 1,500,000,000 gives 2,500,000,000 bytes in use.
            return memoryInfo.totalMem - memoryInfo.availMem
        }
    }
}
