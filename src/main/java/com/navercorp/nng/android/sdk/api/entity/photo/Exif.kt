/*
 * Carries a photo's EXIF data as three nullable string properties.
 */
package com.navercorp.nng.android.sdk.api.entity.photo

import androidx.annotation.Keep

@Keep
@Suppress("unused")
data class Exif(
    val additionalProp1: String?,
    val additionalProp2: String?,
    val additionalProp3: String?,
)
