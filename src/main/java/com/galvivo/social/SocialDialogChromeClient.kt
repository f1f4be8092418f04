/*
 * Sends WebView console output to the app's debug log, tagged as SocialDialog with the message
 * text and its line number.
 */
package com.galvivo.social

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

import com.galvivo.logger.LoggerImpl

class SocialDialogChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        super.onConsoleMessage(consoleMessage)

        LoggerImpl.d(
            "SocialDialog consoleMessage message=${consoleMessage.message()} line=${consoleMessage.lineNumber()}"
        )

        // Returning true tells the WebView the message was handled, so it does not log it again
        // itself.
        return true
    }
}
