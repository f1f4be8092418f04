/*
 * Rejects setup: it logs an error and, when a listener was given, calls it with NOT_SUPPORTED and
 * code AuthV4OnRunningV1, followed by false and two nulls.
 */
package com.galvivo.authv4

import android.util.Log
import com.galvivo.AuthV4
import com.galvivo.ResultAPI

/**
 * [AuthV4Impl.setup]에서 이미 v1으로 초기화 된 경우
 */
internal class SetupAlreadyInitialized(private val setupListener: AuthV4.AuthV4SetupListener?) {
         suspend operator fun invoke() {
            Log.e("Hive", "Auth is already initialized. Please use Auth class.")
            setupListener?.onAuthV4Setup(
                ResultAPI(
                    ResultAPI.NOT_SUPPORTED,
                    ResultAPI.Code.AuthV4OnRunningV1,
                    "Auth is already initialized. Please use Auth class."
                ), false, null, null
            )
        }
}
