package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialotherapi.SaveDataDelete

/**
 * Reflection requires a public no-argument constructor; each call returns a new request.
 */
internal object DeleteSaveDataRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = SaveDataDelete::class.java.newInstance()
}
