/*
 * Tracks a batch of promotion image downloads whose listeners share the same counters. It sends
 * one analytics log with elapsed milliseconds, total count and success count when the last
 * download finishes. Failures advance only the completion counter; successes advance both.
 */
package com.galvivo.promotion

import com.bumptech.glide.request.RequestListener

import com.bumptech.glide.request.target.Target

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.logger.LoggerImpl

import java.util.concurrent.atomic.AtomicInteger

class ImageDownloadLogListener(
    private val url: String,
    private val completeCount: AtomicInteger,
    private val totalCount: Int,
    private val startTime: Long,
    private val successCount: AtomicInteger
) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        LoggerImpl.w("[Promotion::loadImageOnDiskCache] onLoadFailed(url: $url)\nGlideException: $e")
        if (completeCount.addAndGet(1) == totalCount) {
            // startTime is in System.nanoTime units, so 2500000000 ns elapsed becomes 2500 ms.
            val duration = (System.nanoTime() - startTime) / 1000000
            AnalyticsImpl.sendPromotionImageDownloadLog(duration, totalCount, successCount.get())
        }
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
        // Success is counted before completion, so the final completer reads a total that includes
        // its own success.
        successCount.addAndGet(1)
        if (completeCount.addAndGet(1) == totalCount) {
            val duration = (System.nanoTime() - startTime) / 1000000
            AnalyticsImpl.sendPromotionImageDownloadLog(duration, totalCount, successCount.get())
        }
        return false
    }
}
