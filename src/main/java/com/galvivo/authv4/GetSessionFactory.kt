/*
 * A singleton no-argument function that creates a new GetSession request, typed as
 * ProtocolRequest, on every call.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.membership.GetSession

// Object instantiation by using reflection
object GetSessionFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return  GetSession ::class.java.newInstance()
    }
}
