package com.galvivo.promotion

import com.galvivo.PlatformHelper
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/** The outcome of a page that the news screen opened in the in-app browser: logged. */
internal class NewsInAppBrowserListener : PlatformHelper.InAppBrowserListener {
    override fun onInAppBrowser(result: ResultAPI) {
        LoggerImpl.d("[Promotion] InAppBrowser : $result")
    }
}
