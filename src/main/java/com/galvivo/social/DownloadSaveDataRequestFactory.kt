package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialotherapi.SaveDataDownload

/**
 * Uses reflection, so the class needs an accessible constructor with no arguments.
 */
internal object DownloadSaveDataRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = SaveDataDownload::class.java.newInstance()
}
