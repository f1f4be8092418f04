package com.galvivo.authv4

import android.util.Log
import com.galvivo.AuthV4
import com.galvivo.ResultAPI

/**
 * Notifies the SetupListener that setup is already in progress.
 */
suspend fun notifySetupInProgress(setupListener: AuthV4.AuthV4SetupListener?) {
    Log.e("Hive", "AuthV4 Setup is already in progress!")

    // 이미 setup이 진행 중임을 알려주기
    setupListener?.let {
        // The setup that is already running owns the real result, so this call reports no auto
        // sign-in, device ID or providers.
        val result = ResultAPI(
            ResultAPI.IN_PROGRESS,
            ResultAPI.Code.AuthV4InProgress,
            "AuthV4 Setup is already in progress!"
        )
        it.onAuthV4Setup(result, false, null, null)
    }
}
