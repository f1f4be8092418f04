/*
 * Builds a new SaveDataUpload request each time it is invoked, through its no-argument
 * constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialotherapi.SaveDataUpload

object UploadSaveDataRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return SaveDataUpload::class.java.newInstance()
    }
}
