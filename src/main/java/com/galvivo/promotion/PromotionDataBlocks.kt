package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.galvivo.standalone.HiveLifecycle
import kotlinx.coroutines.CoroutineScope

/**
 * Sends the download (CPI) log once per app version, then lets the promotion login log go out.
 */
internal fun RequestDownloadInfoBlock(isAgreementDetermineBaseAccount: Boolean, authType: String?): suspend CoroutineScope.() -> Unit = {
    if (PromotionImpl.isUpdatedDownloadInfo()) {
        RequestDownloadInfoCallback(PromotionNetwork.cpi(authType, HiveLifecycle.account, isAgreementDetermineBaseAccount))
    }
    PromotionImpl.progressedCpi = true
    PromotionImpl.requestLogin()
}

/**
 * Reloads the news navigation and banners, again while more updates were asked for meanwhile,
 * then releases the update flag and shows the request that waited for it.
 */
internal fun UpdatePromotionDataBlock(): suspend CoroutineScope.() -> Unit = {
    do {
        PromotionImpl.waitingUpdate.set(false)
        PromotionImpl.requestNavigation()
    } while (PromotionImpl.waitingUpdate.get())
    PromotionImpl.runningUpdate.set(false)
    PromotionImpl.waitingShow.getAndSet(null)?.let { Handler(Looper.getMainLooper()).post(it) }
}
