/*
 * Persists the session values returned by a session request only if the request succeeded and
 * hiveSession is not blank. memberSession is saved alongside without its own check.
 */
package com.galvivo.authv4

import com.galvivo.protocol.membership.GetSession
import com.galvivo.ResultAPI
import com.galvivo.base.Property

internal object OnSignInFinishSessionCallback : (ResultAPI, GetSession, String, String) -> Unit {
    override fun invoke(resultApi: ResultAPI, getSession: GetSession, hiveSession: String, memberSession: String) {
        // Because hiveSession is a non-null String, this only tests for blank text.
        if (resultApi.isSuccess && !hiveSession.isNullOrBlank()) {
            Property.INSTANCE.setValue(AuthV4Keys.HIVE_SESSION, hiveSession)
            Property.INSTANCE.setValue(AuthV4Keys.HIVE_MEMBER_SESSION, memberSession)
            Property.INSTANCE.writeProperties()
        }
    }
}
