// Stand-in for Google's reCAPTCHA client (play-services-recaptcha, not served): no reCAPTCHA
// service on this device, so every call fails with "API not connected".
package com.google.android.gms.recaptcha

import android.app.Activity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class RecaptchaHandle(val siteKey: String)

class RecaptchaActionType(val name: String)

class RecaptchaAction(val actionType: RecaptchaActionType)

class RecaptchaResultData(val tokenResult: String)

class RecaptchaClient internal constructor() {
    private fun <T> notConnected(): Task<T> = Tasks.forException(ApiException(Status(CommonStatusCodes.API_NOT_CONNECTED)))

    fun init(siteKey: String): Task<RecaptchaHandle> = notConnected()
    fun execute(handle: RecaptchaHandle, action: RecaptchaAction): Task<RecaptchaResultData> = notConnected()
    fun close(handle: RecaptchaHandle): Task<Boolean> = notConnected()
}

object Recaptcha {
    @JvmStatic
    fun getClient(activity: Activity) = RecaptchaClient()
}
