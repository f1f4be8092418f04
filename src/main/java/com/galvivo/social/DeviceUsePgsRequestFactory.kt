/*
 * Returns a new DeviceUsePgs request on each invocation by reflectively calling its no-argument
 * constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.DeviceUsePgs

internal object DeviceUsePgsRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = DeviceUsePgs::class.java.newInstance()
}
