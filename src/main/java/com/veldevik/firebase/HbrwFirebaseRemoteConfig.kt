package com.veldevik.firebase

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class HbrwFirebaseRemoteConfig {
    companion object {
        private var mInit = false

        fun initialize(isTestMode: Boolean) {
            val builder = FirebaseRemoteConfigSettings.Builder()
            var interval: Long = 60 * 60

            // 파라미터가 true 일 경우 fetch 캐시시간을 10초로하여
            // 수시로 설정을 받아오도록합니다.
            if (isTestMode) {
                interval = 10
            }

            // fetchAndActivate 호출 시 받아오는 Remote Config 값은
            // 아래의 최소 fetch 시간이 지나지 않은 이후에는 서버가 아닌 Local 캐시로부터 가져오게됩니다.
            // fetch의 초기값은 1시간
            // A negative interval makes the builder throw IllegalArgumentException.
            builder.setMinimumFetchIntervalInSeconds(interval)
            builder.setFetchTimeoutInSeconds(10)

            FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(builder.build())

            // Set once the settings task is queued, without waiting for it to finish.
            mInit = true
        }

        /**
         * The callback receives ("success", "true"/"false") or ("fail", reason); before initialize
         * it fails at once with no fetch.
         */
        fun fetchAndActivate(callback: (String, String) -> Unit) {
            if (!mInit) {
                callback("fail", "not initialized.")
                return
            }

            FirebaseRemoteConfig.getInstance().fetchAndActivate()
                .addOnCompleteListener { completedTask ->
                    if (completedTask.isSuccessful) {
                        callback("success", completedTask.result.toString())
                    } else {
                        callback("fail", "")
                    }
                }
        }

        // Active values first, then defaults; with neither the result is false, 0.0, 0 or "".
        fun getBoolean(key: String): Boolean = FirebaseRemoteConfig.getInstance().getBoolean(key)

        fun getDouble(key: String): Double = FirebaseRemoteConfig.getInstance().getDouble(key)

        fun getLong(key: String): Long = FirebaseRemoteConfig.getInstance().getLong(key)

        fun getString(key: String): String = FirebaseRemoteConfig.getInstance().getString(key)
    }
}
