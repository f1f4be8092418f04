package com.galvivo.promotion

import com.galvivo.PlatformHelper
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/** The outcome of a page that a promotion screen opened in the in-app browser: logged. */
internal class InAppBrowserLogListener : PlatformHelper.InAppBrowserListener {
    override fun onInAppBrowser(result: ResultAPI) {
        LoggerImpl.d("[Promotion] InAppBrowser : $result")
    }
}
