/*
 * Checks a session fetch before showing the user's own inquiries. Only a success with both
 * sessions non-blank stores them, writes the properties and continues to internalShowMyInquiry.
 * Every other case, including a success with a blank session, posts the raw result to the listener
 * on the main looper and stops there.
 */
package com.galvivo.authv4

import com.galvivo.protocol.membership.GetSession
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl

internal class MyInquiryCallback(private val fApiName: String, private val listener: AuthV4.AuthV4ShowMyInquiryListener) : (ResultAPI, GetSession, String, String) -> Unit {
    override fun invoke(resultApi: ResultAPI, getSession: GetSession, hiveSession: String, memberSession: String) {
        if(resultApi.isSuccess && hiveSession.isNotBlank() && memberSession.isNotBlank()) {
            Property.INSTANCE.setValue(AuthV4Keys.HIVE_SESSION, hiveSession)
            Property.INSTANCE.setValue(AuthV4Keys.HIVE_MEMBER_SESSION, memberSession)
            Property.INSTANCE.writeProperties()
            AuthV4Impl.internalShowMyInquiry(fApiName, listener)
        } else
            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$resultApi")
                listener.onAuthV4ShowMyInquiry(resultApi)
            }
    }
}
