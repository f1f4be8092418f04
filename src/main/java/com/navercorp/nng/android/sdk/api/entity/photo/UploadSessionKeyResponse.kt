/*
 * Carries the session key returned for a photo upload, which may be null.
 */
package com.navercorp.nng.android.sdk.api.entity.photo

import androidx.annotation.Keep

@Keep
@Suppress("unused")
data class UploadSessionKeyResponse(
    val sessionKey: String?
)
