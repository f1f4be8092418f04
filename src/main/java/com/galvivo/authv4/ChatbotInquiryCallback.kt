/*
 * Handles the session lookup done before showing the chatbot inquiry: a failure is logged and
 * delivered to the listener on the main looper, and otherwise the inquiry is shown, after saving a
 * non-blank returned session.
 */
package com.galvivo.authv4

import com.galvivo.protocol.membership.GetSession
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl

internal class ChatbotInquiryCallback(
    private val fApiName: String,
    private val additionalInfo: String?,
    private val listener: AuthV4.AuthV4ShowChatbotInquiryListener,
) : (ResultAPI, GetSession, String, String) -> Unit {
    
    override fun invoke(
        resultAPI: ResultAPI,
        getSession: GetSession,
        hiveSession: String,
        memberSession: String,
    ) {
        when {
            resultAPI.isFailure -> {
                AuthV4Impl.mainLooperHandler.post {
                    LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultAPI.toString())
                    listener.onAuthV4ShowChatbotInquiry(resultAPI)
                }
            }
            // Both sessions are stored and written out only when the hive session is non-blank;
            // the member session is saved as given.
            resultAPI.isSuccess && hiveSession.isNotBlank() -> {
                Property.INSTANCE.setValue(AuthV4Keys.HIVE_SESSION, hiveSession)
                Property.INSTANCE.setValue(AuthV4Keys.HIVE_MEMBER_SESSION, memberSession)
                Property.INSTANCE.writeProperties()
                AuthV4Impl.internalShowChatbotInquiry(fApiName, additionalInfo.orEmpty(), listener)
            }
            else -> {
                AuthV4Impl.internalShowChatbotInquiry(fApiName, additionalInfo.orEmpty(), listener)
            }
        }
    }
}
