/*
 * Supplies a new SaveDataDownload instance as a ProtocolRequest on each call, built reflectively
 * through its no-argument constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialotherapi.SaveDataDownload

internal object DownloadSaveDataRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = SaveDataDownload::class.java.newInstance()
}
