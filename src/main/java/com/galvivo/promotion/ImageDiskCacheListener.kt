/*
 * Glide request listener that only logs how a disk-cache image load for one URL ended: a warning
 * with the exception on failure, a short line on success.
 */
package com.galvivo.promotion

import com.bumptech.glide.request.RequestListener

import com.bumptech.glide.request.target.Target

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.galvivo.logger.LoggerImpl

class ImageDiskCacheListener(
    private val url: String
) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        LoggerImpl.w("[Promotion::loadImageOnDiskCache] onLoadFailed(url: $url)\nGlideException: $e")
        // Returning false in both callbacks leaves Glide's normal handling in place, so this
        // listener never consumes the result.
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        LoggerImpl.d("[Promotion::loadImageOnDiskCache] onResourceReady(url: $url)")
        return false
    }
}
