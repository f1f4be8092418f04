/*
 * Default local push provider that the adapter's companion starts with, forwarding each register
 * and unregister call to LocalMessaging. In the object-based overload, a null push is not
 * registered; a listener, if given, instead receives an INVALID_PARAM result with the
 * PushInvalidParamLocalPush code and a null push.
 */
package com.galvivo.push.local.provider

import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.push.PushImpl
import com.galvivo.push.local.LocalMessaging

import java.util.ArrayList

import org.json.JSONObject

/**
 * 알림등록을 Android 기본 설정과 함께 처리하는 클래스
 *
 */
object LocalPushProviderAndroidDefault : LocalPushProviderAdapter(PushImpl.LocalPushType.ANDROID_DEFAULT) {

    /**
     * Builds a fresh LocalPush, fills it from the JSON with setData and passes it to
     * LocalMessaging; unlike the object overload, this path tells no listener of the outcome.
     */
    override fun registerLocalPush(jsonObj: JSONObject) {
        val push = Push.LocalPush().apply {
            setData(jsonObj)
        }
        LocalMessaging.registerLocalpush(push)
    }

    override fun unregisterAllLocalPush() {
        LocalMessaging.unRegisterAllLocalPush()
    }

    override fun unregisterLocalPush(noticeID: Int) {
        LocalMessaging.unRegisterLocalpush(noticeID)
    }

    override fun unregisterLocalPushes(noticeIDs: ArrayList<Int>) {
        LocalMessaging.unregisterLocalPushes(noticeIDs)
    }

    override fun registerLocalPush(localPush: Push.LocalPush?, listener: Push.LocalPushListener?) {
        if (localPush != null) {
            LocalMessaging.registerLocalpush(localPush)
            // Runs only after registerLocalpush returns, reporting a default ResultAPI with the
            // same push object; a null listener skips the callback.
            listener?.onRegisterLocalPush(ResultAPI(), localPush)
        } else {
            LoggerImpl.i(Push.TAG, "No LocalPush Data(LocalPushProviderAndroidDefault registerLocalPush)")
            val result = ResultAPI(
                ResultAPI.INVALID_PARAM,
                ResultAPI.Code.PushInvalidParamLocalPush,
                "No LocalPush Data"
            )
            listener?.onRegisterLocalPush(result, null)
        }
    }

}
