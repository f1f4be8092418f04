package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/**
 * A listener class responsible for handling the SetupListener.
 * This class wraps around another SetupListener and provides additional functionality for handling the setup process.
 */
class SetupCallbackListener(
    private val apiName: String,
    private val setupListener: AuthV4.AuthV4SetupListener?
) : AuthV4.AuthV4SetupListener {

    /**
     * Called when the setup process is complete.
     * @param result The result of the AuthV4 setup.
     * @param isAutoSignIn A boolean indicating whether AutoSignIn is available.
     * @param did The ID of the device.
     * @param providerTypeList The list of provider types.
     */
    override fun onAuthV4Setup(
        result: ResultAPI,
        isAutoSignIn: Boolean,
        did: String?,
        providerTypeList: ArrayList<AuthV4.ProviderType>?
    ) {
        // The flag is cleared on the calling thread before the post, so it is already false when
        // the wrapped listener runs on the main thread. The log and the listener call both run
        // inside the post, in that order.
        AuthV4Impl.isInProgressSetup = false // Indicate that the setup process is complete

        // On the main thread, perform the following actions:
        AuthV4Impl.mainLooperHandler.post {
            // Log the callback event
            LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, "$result")

            // Invoke the original listener if it's not null
            setupListener?.onAuthV4Setup(result, isAutoSignIn, did, providerTypeList)
        }
    }
}
