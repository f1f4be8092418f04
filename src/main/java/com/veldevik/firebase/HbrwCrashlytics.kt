package com.veldevik.firebase

import com.google.firebase.crashlytics.FirebaseCrashlytics

object HbrwCrashlytics {
    fun setUid(uid: String) = FirebaseCrashlytics.getInstance().setUserId(uid)

    fun setKeyString(key: String, value: String) = FirebaseCrashlytics.getInstance().setCustomKey(key, value)

    fun setKeyBool(key: String, value: Boolean) = FirebaseCrashlytics.getInstance().setCustomKey(key, value)

    fun setKeyInt(key: String, value: Int) = FirebaseCrashlytics.getInstance().setCustomKey(key, value)

    fun setLog(message: String) = FirebaseCrashlytics.getInstance().log(message)

    fun forceCrash(): Nothing = throw RuntimeException("Test Crash")

    fun recordException(e: Throwable) = FirebaseCrashlytics.getInstance().recordException(e)
}
