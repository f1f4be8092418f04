/*
 * Handles a session fetch before the inquiry screen. A failure is sent to the listener on the main
 * looper; every other result continues to internalShowInquiry.
 */
package com.galvivo.authv4

import com.galvivo.protocol.membership.GetSession
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl

internal class InquiryCallback(private val fApiName: String, private val listener: AuthV4.AuthV4ShowInquiryListener ): (ResultAPI, GetSession, String, String) -> Unit {
    override fun invoke(resultApi: ResultAPI, getSession: GetSession, hiveSession: String, memberSession: String) {
        if(resultApi.isFailure) {
            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$resultApi")
                listener.onAuthV4ShowInquiry(resultApi)
            }
        } else {
            // The sessions are saved first only when the result is success and hiveSession is not
            // blank. memberSession is stored even if blank.
            if(resultApi.isSuccess && hiveSession.isNotBlank()) {
                Property.INSTANCE.setValue(AuthV4Keys.HIVE_SESSION, hiveSession)
                Property.INSTANCE.setValue(AuthV4Keys.HIVE_MEMBER_SESSION, memberSession)
                Property.INSTANCE.writeProperties()
                AuthV4Impl.internalShowInquiry(fApiName, listener)
            } else
                AuthV4Impl.internalShowInquiry(fApiName, listener)
        }
    }
}
