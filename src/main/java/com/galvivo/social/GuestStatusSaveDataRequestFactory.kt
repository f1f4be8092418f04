/*
 * Creates a new GuestStatusSaveData instance on each call and returns it typed as ProtocolRequest,
 * built via reflection.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.GuestStatusSaveData

internal object GuestStatusSaveDataRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = GuestStatusSaveData::class.java.newInstance()
}
