package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialotherapi.SaveDataUpload

/**
 * Builds a new SaveDataUpload each time through its no-argument constructor.
 */
object UploadSaveDataRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return SaveDataUpload::class.java.newInstance()
    }
}
