/*
 * Ends the chatbot inquiry screen: when the dialog is dismissed, it logs the dialog's result,
 * notifies the caller's listener, then finishes the hosting activity.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class ChatbotInquiryDismissListener(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowChatbotInquiryListener,
    private val activity: Activity
) : AuthV4SocialDialog.DismissListener {
    override fun onDismiss(result: ResultAPI) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        // The caller gets a freshly built ResultAPI rather than the dialog's result, which only
        // appears in the log.
        listener.onAuthV4ShowChatbotInquiry(ResultAPI())
        activity.finish()
    }
}
