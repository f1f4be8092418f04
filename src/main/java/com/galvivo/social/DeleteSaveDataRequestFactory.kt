/*
 * Returns a fresh SaveDataDelete instance on each invocation through reflective no-argument
 * construction.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialotherapi.SaveDataDelete

internal object DeleteSaveDataRequestFactory : () -> ProtocolRequest {
  /**
   * Class.newInstance throws if SaveDataDelete lacks an accessible no-argument constructor.
   */
  override operator fun invoke(): ProtocolRequest = SaveDataDelete::class.java.newInstance()
}
