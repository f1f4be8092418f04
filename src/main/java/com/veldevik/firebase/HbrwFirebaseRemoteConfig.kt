package com.veldevik.firebase

import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.internal.b
import com.google.firebase.remoteconfig.internal.c
import java.util.regex.Pattern
import org.json.JSONException
import unnamed.Failures
import unnamed.StringConcat
import unnamed.am0
import unnamed.df1
import unnamed.ef1
import unnamed.gf1
import unnamed.he1
import unnamed.if1
import unnamed.je1
import unnamed.kf1
import unnamed.vl0
import unnamed.wl0
import unnamed.x83

class HbrwFirebaseRemoteConfig {
    companion object {
        private var mInit = false

        fun initialize(isTestMode: Boolean) {
            val builder = kf1.a()
            builder.a = 60L
            builder.b = 43200L
            var interval: Long = 60 * 60

            // 파라미터가 true 일 경우 fetch 캐시시간을 10초로하여
            // 수시로 설정을 받아오도록합니다.
            if (isTestMode) {
                interval = 10
            }

            // fetchAndActivate 호출 시 받아오는 Remote Config 값은
            // 아래의 최소 fetch 시간이 지나지 않은 이후에는 서버가 아닌 Local 캐시로부터 가져오게됩니다.
            // fetch의 초기값은 1시간
            if (interval >= 0) {
                // Both fields set here replace the values assigned just above, in test and normal
                // mode alike.
                builder.b = interval
                builder.a = 10
            } else {
                Failures.fail(
                    StringConcat.concat(
                        interval,
                        "Minimum interval between fetches has to be a non-negative number. ",
                        " is an invalid argument"
                    )
                )
            }

            val task: if1 = he1.c().b(x83::class.java).b()
            Tasks.call(task.c, df1(task, kf1(builder)))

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

            val task: if1 = he1.c().b(x83::class.java).b()
            val fetchHandler: c = task.f
            // A stored minimum interval is used when present, otherwise 43200 s (12 hours).
            val minimumFetchInterval = fetchHandler.h.a.getLong("minimum_fetch_interval_in_seconds", 43200L)
            // Copied into a new map so adding the fetch-type header leaves the handler's own
            // headers unchanged.
            val headers = HashMap<String, String>(fetchHandler.i)
            headers["X-Firebase-RC-Fetch-Type"] = "BASE/1"
            val fetchTask = fetchHandler.f.b()
                .continueWithTask(fetchHandler.c, wl0(fetchHandler, minimumFetchInterval, headers))
            fetchTask.onSuccessTask(je1.INSTANCE, gf1()).onSuccessTask(task.c, ef1(task))
                .addOnCompleteListener { completedTask ->
                    if (completedTask.isSuccessful) {
                        callback("success", (completedTask.result as Boolean).toString())
                    } else {
                        callback("fail", "")
                    }
                }
        }

        fun getBoolean(key: String): Boolean {
            val task: if1 = he1.c().b(x83::class.java).b()
            val handler: am0 = task.g
            val falsePattern: Pattern = am0.f
            val truePattern: Pattern = am0.e
            val activeCache: vl0 = handler.c

            // Active values first, then defaults
            val value = am0.b(activeCache, key)
            if (value != null) {
                if (truePattern.matcher(value).matches()) {
                    handler.a(key, activeCache.c())
                    return true
                }
                if (falsePattern.matcher(value).matches()) {
                    handler.a(key, activeCache.c())
                    return false
                }
            }
            val defaultValue = am0.b(handler.d, key)
            if (defaultValue != null) {
                // Default hits return without the handler.a call that active hits make.
                if (truePattern.matcher(defaultValue).matches()) {
                    return true
                }
                if (falsePattern.matcher(defaultValue).matches()) {
                    return false
                }
            }
            // Reached when neither source holds a recognisable boolean; the result is then false.
            am0.c(key, "Boolean")
            return false
        }

        fun getDouble(key: String): Double {
            val task: if1 = he1.c().b(x83::class.java).b()
            val handler: am0 = task.g
            val activeCache: vl0 = handler.c
            val activeConfig: b? = activeCache.c()
            val activeValue: Double? = if (activeConfig != null) {
                try {
                    // A missing or non-numeric value throws JSONException and counts as absent; a
                    // numeric string such as "1.5" reads as 1.5.
                    activeConfig.b.getDouble(key)
                } catch (e: JSONException) {
                    null
                }
            } else {
                null
            }
            if (activeValue != null) {
                handler.a(key, activeCache.c())
                return activeValue
            }
            val defaultConfig: b? = handler.d.c()
            var defaultValue: Double? = null
            if (defaultConfig != null) {
                try {
                    defaultValue = defaultConfig.b.getDouble(key)
                } catch (e: JSONException) {
                    // no default value for this key
                }
            }
            if (defaultValue != null) {
                return defaultValue
            }
            // With no usable active or default value the result is 0.0.
            am0.c(key, "Double")
            return 0.0
        }

        fun getLong(key: String): Long {
            val task: if1 = he1.c().b(x83::class.java).b()
            val handler: am0 = task.g
            val activeCache: vl0 = handler.c
            val activeConfig: b? = activeCache.c()
            val activeValue: Long? = if (activeConfig != null) {
                try {
                    // Fractional values are truncated, so "2.9" reads as 2; non-numeric values
                    // count as absent.
                    activeConfig.b.getLong(key)
                } catch (e: JSONException) {
                    null
                }
            } else {
                null
            }
            if (activeValue != null) {
                handler.a(key, activeCache.c())
                return activeValue
            }
            val defaultConfig: b? = handler.d.c()
            var defaultValue: Long? = null
            if (defaultConfig != null) {
                try {
                    defaultValue = defaultConfig.b.getLong(key)
                } catch (e: JSONException) {
                    // no default value for this key
                }
            }
            if (defaultValue != null) {
                return defaultValue
            }
            // With no usable active or default value the result is 0.
            am0.c(key, "Long")
            return 0L
        }

        fun getString(key: String): String {
            val task: if1 = he1.c().b(x83::class.java).b()
            val handler: am0 = task.g
            val activeCache: vl0 = handler.c
            val value = am0.b(activeCache, key)
            // Any active value is returned as it stands, even an empty one.
            if (value != null) {
                handler.a(key, activeCache.c())
                return value
            }
            val defaultValue = am0.b(handler.d, key)
            if (defaultValue != null) {
                return defaultValue
            }
            // Without an active or default value the result is an empty string.
            am0.c(key, "String")
            return ""
        }
    }
}
