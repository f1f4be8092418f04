package com.galvivo.authv4

/**
 * Service Function > Setup.
 */
suspend fun requestProvisionDownloadSetup() {
    // Delegates entirely to AuthV4Impl, adding no logging or checks here.
    AuthV4Impl.requestProvisionDownload()
}
