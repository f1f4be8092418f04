/*
 * Counts finished banner image preloads, failed or successful, against an expected total, and
 * resumes a waiting coroutine with true when the last one finishes. Each instance serves one
 * banner but shares the counter and continuation with the others. Only successful loads record the
 * banner's image in the activity's downloaded map.
 */
package com.galvivo.promotion

import com.bumptech.glide.request.RequestListener

import com.bumptech.glide.request.target.Target

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.news.BannerList
import com.galvivo.promotion.ui.news.NewsV2Activity

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CancellableContinuation

class BannerPreloadListener(
    private val banner: BannerList.Banner,
    private val completeCount: AtomicInteger,
    private val size: Int,
    private val cont: CancellableContinuation<Boolean>
) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        LoggerImpl.w("[Promotion::preLoadImageBannerList] onLoadFailed(url: ${banner.image})\nGlideException: $e")
        // addAndGet returns the new count, so only the call that lifts it to size resumes; with
        // size 3, only the third completion sees 3.
        if (completeCount.addAndGet(1) == size) {
            // Resuming an already resumed continuation throws, and a cancelled one must not be
            // resumed.
            if (cont.isActive) {
                cont.resumeWith(Result.success(true))
            }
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
        LoggerImpl.d("[Promotion::preLoadImageBannerList] onResourceReady(url: ${banner.image})")
        NewsV2Activity.downloadBannerList.put(banner.pid, banner.image)
        if (completeCount.addAndGet(1) == size) {
            if (cont.isActive) {
                cont.resumeWith(Result.success(true))
            }
        }
        return false
    }
}
