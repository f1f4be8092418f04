/*
 * Describes the result of a photo upload: status code and message, file name and size, dimensions,
 * image type, EXIF, URL and color data.
 */
package com.navercorp.nng.android.sdk.api.entity.photo

import androidx.annotation.Keep

@Keep
@Suppress("unused")
data class PhotoUploadResponse(
    val resultCode: Int,
    val resultMessage: String?,
    val exif: Exif?,
    val fileName: String?,
    val fileSize: Long,
    val width: Int,
    val height: Int,
    val imageType: String?,
    val uploaderIp: String?,
    val uploaderLogPrefix: String?,
    val url: String?,
    val animatedCnt: Int,
    val colorSpace: String?,
    val dominantColor: String?,
)
