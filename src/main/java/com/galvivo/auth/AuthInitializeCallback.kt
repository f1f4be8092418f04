/*
 * Wraps a caller's initialize listener: it clears both in-progress initialize flags on AuthImpl,
 * then logs and forwards the result and init data to that listener on the main thread.
 */
package com.galvivo.auth

import android.os.Handler
import android.os.Looper
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class AuthInitializeCallback(
        private val fApiName: String,
        private val initializeListener: Auth.AuthInitializeListener?
) : Auth.AuthInitializeListener {
    override fun onAuthInitialize(result: ResultAPI, authInitResult: Auth.AuthInitResult?) {
        // The flags are cleared on the calling thread, before posting, so they are already false
        // by the time the listener runs.
        AuthImpl.isInProgressInitialize = false
        AuthImpl.isInProgressInitializeV1 = false
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, result.toString())
            initializeListener?.onAuthInitialize(result, authInitResult)
        }
    }
}
