package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.GuestStatusSaveData

/**
 * Reflection creates a new request each time and needs a no-argument constructor.
 */
internal object GuestStatusSaveDataRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = GuestStatusSaveData::class.java.newInstance()
}
