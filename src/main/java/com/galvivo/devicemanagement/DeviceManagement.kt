/*
 * Decides whether the signed-in account may use this device by looking for this device's
 * server-side sequence number in the account's registered device list, and opens guide screens
 * when it is missing. A persistent device key is built once per process from the build fingerprint
 * and a stored random UUID, and is sent to the server to look up that sequence. Both overridden
 * entry points go through one private checkDevice. It reads a metadata on/off flag, runs the
 * sequence and device-list requests in parallel on an IO coroutine, stores the sequence in mySeq,
 * then branches on the list response code. The last enabled flag and per-user guide state persist
 * in shared properties so later calls can skip screens.
 */
package com.galvivo.devicemanagement

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.core.Configuration
import com.galvivo.core.Crypto
import com.galvivo.core.PropertyManager
import com.galvivo.core.StringUtil
import com.galvivo.core.startActivityCatching
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.authv4.DeviceGet
import com.galvivo.Logger
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.devicemanagement.serviceflow.A1_SubscriptionGuide
import com.galvivo.devicemanagement.serviceflow.B1_NotRegisteredDevice
import com.galvivo.devicemanagement.serviceflow.B2_DevicesExceeded
import com.galvivo.devicemanagement.serviceflow.C0_GuestErrorGuide
import com.galvivo.devicemanagement.serviceflow.C1_DeviceManagementInfo
import com.galvivo.devicemanagement.ui.A6_ErrorGuideUi
import com.galvivo.devicemanagement.ui.model.DeviceInfo
import com.galvivo.devicemanagement.ui.model.OnErrorGuideListener
import com.galvivo.module.interfaces.authv4.DeviceManagement as HiveDeviceManagement
import com.galvivo.standalone.HiveLifecycle.HiveAccount
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object DeviceManagement : HiveDeviceManagement {

    /**
     * Sequence of this device from the latest deviceGetSeq with resultCode 0, otherwise null. It
     * is shared object state, overwritten on every check and matched against each DeviceInfo.seq.
     */
    internal var mySeq : String? = null

    /**
     * Computed once per process. A removeKey during this process does not change the value; only a
     * later process start builds a new key.
     */
    val key: String by lazy {
        getDeviceKey()
    }

    /**
     * Tries three sources in order. First, 32 bytes: the first 16 bytes of SHA-256(fingerprint)
     * followed by bytes 16..31 of SHA-256(stored UUID), giving 64 hex chars. If anything throws,
     * it falls back to the hex SHA-256 of the analytics id. If that hash is null, it returns an
     * empty string.
     */
    private fun getDeviceKey() : String {
        Logger.i("[DeviceManagement] getDeviceKey")
        val deviceKey = runCatching {
            val propertyManager = PropertyManager.getInstance("hivedevicemgt.dat")
            val key = propertyManager.get("key") ?: ""
            // A blank stored key means first use or a removed key, so a new UUID is generated and
            // written to the file before use, keeping the key stable across launches.
            val uid = if (key.isBlank()) {
                UUID.randomUUID().toString().also {
                    propertyManager.set("key", it)
                    propertyManager.write()
                }
            } else {
                key
            }
            val fingerprint = Build.FINGERPRINT
            val parse = ByteArray(32)
            val value1 = Crypto.sha256(fingerprint.toByteArray(charset = Charsets.UTF_8))
            // If a hash returns null, its half of the buffer stays zero-filled instead of failing.
            value1?.copyInto(parse, 0, 0, 16)
            val value2 = Crypto.sha256(uid.toByteArray(charset = Charsets.UTF_8))
            value2?.copyInto(parse, 16, 16, 32)
            StringUtil.toHexString(parse)
        }.onFailure {
            Logger.e("[DeviceManagement] getDeviceKey exception: $it")
        }.getOrNull().also {
            Logger.d("[DeviceManagement] getDeviceKey: $it")
        } ?: let {
            val value = Crypto.sha256(Configuration.analyticsId.toByteArray(charset = Charsets.UTF_8))
            val deviceKeyStr = value?.let { StringUtil.toHexString(it) }
            Logger.d("[DeviceManagement] getDeviceKey 2nd: $deviceKeyStr")
            deviceKeyStr ?: let {
                Logger.w("[DeviceManagement] getDeviceKey 3rd: ${deviceKeyStr ?: ""}")
                ""
            }
        }
        return deviceKey
    }

    private fun getMgtCount(): Int {
        // Metadata values that print as "null" are treated as absent. Any missing or non-numeric
        // value yields the default of 1, so "3" gives 3 while "abc" or no entry gives 1.
        return (Configuration.metaData?.opt("device_mgt_count")?.toString()?.let {
            if (it == "null") ""
            else it
        } ?: "").toIntOrNull() ?: 1
    }

    /**
     * true : 보이기
     * false : 안보이기
     * 그 외에는 마지막에 저장된 값이 "1"인 경우 true, 아니면 null 로 한다.
     */
    private fun getMgtFlag(): Boolean? {
        val mgtFlag: String = Configuration.metaData?.opt("device_mgt_flag")?.toString()?.let {
            if (it == "null") ""
            else it
        } ?: ""

        val property = Property.INSTANCE
        val recent = property.getValue(DEVICE_MGT_FLAG)
        Logger.d("[DeviceManagement] getMgtFlag: $mgtFlag, recent: $recent")
        // An explicit false does not clear a previously stored "1", so a later unrecognised value
        // still resolves to true.
        return when (mgtFlag) {
            "0", "FALSE", "false" -> false
            "1", "TRUE", "true" -> {
                property.setValue(DEVICE_MGT_FLAG, "1")
                property.writeProperties()
                true
            }
            else -> {
                if (recent == "1") {
                    true
                } else {
                    null
                }
            }
        }
    }

    /**
     * @return vid에 해당하는 유저가 subscription_guide_done 했던 사용자인지 여부
     */
    private fun isSubscriptionGuideDoneUser(vid: String?): Boolean {
        if (vid.isNullOrBlank()) return false

        var find = false
        // A stored value such as "a,b," splits into "a", "b" and "". A non-blank vid never matches
        // the trailing empty item, so only exact ids count.
        Property.INSTANCE.getValue(DEVICE_MGT_SUBSCRIPTION_GUIDE_DONE)?.takeIf {
            it.isNotBlank()
        }?.also { doneUsers ->
            // 쉼표로 구분된 목록에서 정확히 일치하는 vid만 찾는다.
            find = doneUsers.split(',').contains(vid)
        }
        return find
    }

    /**
     * device_mgt_subscription_guide_done에 vid가 없으면 추가한다.
     */
    private fun joinSubscriptionGuideDoneUser(vid: String?) {
        if (vid.isNullOrBlank()) return
        if (!isSubscriptionGuideDoneUser(vid)) {
            val property = Property.INSTANCE
            val value = property.getValue(DEVICE_MGT_SUBSCRIPTION_GUIDE_DONE)
            // Appends "vid," so the list always ends with a comma, which the split in
            // isSubscriptionGuideDoneUser tolerates. The app version is saved alongside each
            // addition.
            val write = "${value ?: ""}$vid,"
            property.setValue(DEVICE_MGT_SUBSCRIPTION_GUIDE_DONE, write)
            property.setValue(DEVICE_MGT_APP_VERSION, Android.appVersion)
            property.writeProperties()
        }
    }


    private fun removeKey() {
        Logger.e("[DeviceManagement] removeKey")
        PropertyManager.getInstance("hivedevicemgt.dat").let {
            it.remove("key")
            it.write()
        }
    }

    /**
     * The first 16 bytes of the fingerprint hash, as hex, are exactly the first 32 chars of a key
     * built by getDeviceKey's first tier. A changed build fingerprint therefore fails that check
     * unless the key equals the analytics-id fallback hash. Any exception counts as not verified.
     */
    private fun verifyKey(oldKey: String) : Boolean = runCatching {
        val value = ByteArray(16)
        val fingerprint = Build.FINGERPRINT
        val value2 = Crypto.sha256(fingerprint.toByteArray(Charsets.UTF_8))
        value2?.copyInto(value, 0, 0, 16)
        val srcStr = StringUtil.toHexString(value) ?: " "
        Logger.d("[DeviceManagement] verifyKey srcStr: $srcStr")
        Logger.d("[DeviceManagement] verifyKey oldKey: $oldKey")
        if (oldKey.contains(srcStr)) {
            Logger.d("[DeviceManagement] verifyKey true")
            true
        } else {
            val valueAnalyticsId = Crypto.sha256(Configuration.analyticsId.toByteArray(Charsets.UTF_8))?.let {
                StringUtil.toHexString(it)
            }
            (oldKey == valueAnalyticsId).also {
                Logger.d("[DeviceManagement] verifyKey $it")
            }
        }
    }.getOrElse {
        Logger.e("[DeviceManagement] verifyKey exception: $it")
        false
    }

    override fun show(
        activity: Activity,
        account: HiveAccount,
        disableSubscriptionGuide: Boolean,
        listener: (ResultAPI) -> Unit
    ) {
        Logger.i("[DeviceManagement] show $account")
        // Runs the check with isShowApi true. Only a success carrying a non-empty device list
        // opens the device-info screen; every other outcome is passed straight through.
        checkDevice(activity, account, true, disableSubscriptionGuide) { resultAPI, deviceGetInfo, deviceInfoList, maxDevice ->
            if (resultAPI.isSuccess && deviceGetInfo != null && deviceInfoList != null && deviceInfoList.isNotEmpty()) {
                Logger.d("[DeviceManagement] show c1 deviceManagementInfo flow")
                C1_DeviceManagementInfo(
                    activity
                    , account
                    , deviceGetInfo.phoneCode
                    , deviceGetInfo.phoneNumber
                    , deviceInfoList
                    , maxDevice
                ) {
                    // Once the device-info screen ends, the caller gets a plain success without
                    // the device data.
                    listener.invoke(ResultAPI())
                }.start()
            } else {
                listener.invoke(resultAPI)
            }
        }
    }

    override fun checkDevice(
        activity: Activity,
        account: HiveAccount,
        disableSubscriptionGuide: Boolean,
        phoneCode: String?,
        phoneNumber: String?,
        signature: String?,
        listener: (ResultAPI) -> Unit
    ) {
        // The silent variant never shows the device-info screen and drops the extra response data.
        // The flows read the phone from the server, so phoneCode, phoneNumber and signature go unused.
        checkDevice(activity, account, false, disableSubscriptionGuide) { resultAPI, _, _, _ ->
            listener.invoke(resultAPI)
        }
    }

    /**
     * [disableSubscriptionGuide]가 true이면 구독 가이드를 건너뛴다.
     */
    private fun checkDevice(
        activity: Activity
        , account: HiveAccount?
        , isShowApi: Boolean
        , disableSubscriptionGuide: Boolean
        , listener: (resultAPI: ResultAPI, deviceGetInfo: DeviceGet.DeviceGetResponse?, deviceInfoList: MutableList<DeviceInfo>?, maxDevice: Int) -> Unit
    ) {
        Logger.i("[DeviceManagement] CheckDevice $account")
        // Without a vid or access token, the listener fires at once on the calling thread with a
        // sign-in error and maxDevice 1, and no request is made.
        if (account?.vid == null || account.accessToken == null) {
            // api error
            listener.invoke(
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4NeedSignIn)
                , null
                , null
                , 1
            )
            return
        }

        // Each call starts its own IO scope. Results reach the listener on the main thread through
        // withContext or a main-looper Handler.
        CoroutineScope(Dispatchers.IO).launch {
            val mgtFlag = getMgtFlag()
            // A flag of true continues. False reports success without checking, so the feature is
            // off. Null, meaning unset and never enabled, reports a server-response error.
            if (mgtFlag == true) {
                // no op
            } else if (mgtFlag == false) {
                withContext(Dispatchers.Main) { listener.invoke(ResultAPI(), null, null, 1) }
                return@launch
            } else {
                withContext(Dispatchers.Main) { listener.invoke(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4ServerResponseError), null, null, 1) }
                return@launch
            }

            // A key that no longer matches this device has its stored UUID removed, so a fresh one
            // is generated on a later start. This call still sends the current lazy key.
            if (verifyKey(key).not()) {
                removeKey()
            }

            // Both requests start concurrently. The sequence is awaited first because the list
            // lookup below needs mySeq.
            val deviceGetSeq = async { DeviceManagementNetwork.deviceGetSeq(account, key) }
            val deviceGetInfo = async { DeviceManagementNetwork.deviceGet(account) }

            val deviceGetSeqResponse = deviceGetSeq.await()
            mySeq = if (deviceGetSeqResponse.resultCode == 0) deviceGetSeqResponse.seq else null

            val deviceGetInfoResponse = deviceGetInfo.await()
            when (deviceGetInfoResponse.resultCode) {
                0 -> {
                    joinSubscriptionGuideDoneUser(account.vid)

                    // Entries that are not JSON objects, or whose DeviceInfo constructor throws,
                    // are skipped rather than failing the whole list.
                    val deviceInfoList = ArrayList<DeviceInfo>()
                    deviceGetInfoResponse.device?.also {
                        for (i in 0 until it.length()) {
                            it.optJSONObject(i)?.also { item ->
                                runCatching { deviceInfoList.add(DeviceInfo(item)) }
                            }
                        }
                    }

                    // Example: with a limit of 2 and mySeq missing, a list of 2 devices goes to
                    // the exceeded flow, while a list of 1 goes to the not-registered flow.
                    val item = deviceInfoList.find { it.seq == mySeq }
                    if (item != null) {
                        Logger.d("[DeviceManagement] CheckDevice existDeviceKey")
                        withContext(Dispatchers.Main) { listener.invoke(ResultAPI(), deviceGetInfoResponse, deviceInfoList, getMgtCount()) }
                    } else {
                        if (deviceInfoList.size >= getMgtCount()) {
                            Logger.d("[DeviceManagement] CheckDevice b2 devices exceed guide flow")
                            // B2
                            B2_DevicesExceeded(
                                activity,
                                account,
                                deviceGetInfoResponse.phoneCode,
                                deviceGetInfoResponse.phoneNumber,
                                deviceInfoList,
                                getMgtCount()
                            ) {
                                // A true result, presumably after the user frees a slot, reruns
                                // the whole check from the flag read onward, refreshing both mySeq
                                // and the list.
                                if (it) {
                                    checkDevice(activity, account, isShowApi, disableSubscriptionGuide, listener)
                                } else {
                                    Handler(Looper.getMainLooper()).post {
                                        listener.invoke(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4NotRegisteredDevice), null, null, 1)
                                    }
                                }
                            }.start()
                        } else {
                            Logger.d("[DeviceManagement] CheckDevice b1 not registered device flow")
                            // B1
                            B1_NotRegisteredDevice(
                                activity,
                                account,
                                deviceGetInfoResponse.phoneCode,
                                deviceGetInfoResponse.phoneNumber
                            ) {
                                // The not-registered flow reports success without device data, so
                                // show() does not open the device-info screen afterwards.
                                Handler(Looper.getMainLooper()).post {
                                    if (it) {
                                        listener.invoke(ResultAPI(), null, null, 1)
                                    } else {
                                        listener.invoke(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4NotRegisteredDevice), null, null, 1)
                                    }
                                }
                            }.start()
                        }
                    }
                }

                // Response code 3102 takes the subscription-guide path instead of the device-list
                // path.
                3102 -> {
                    if (disableSubscriptionGuide) {
                        Logger.d("[DeviceManagement] CheckDevice under 13 age or guest user. skip subscription guide.")
                        if (isShowApi) {
                            // C0
                            C0_GuestErrorGuide(activity) {
                                Handler(Looper.getMainLooper()).post { listener.invoke(ResultAPI(), null, null, 1) }
                            }.start()
                        } else {
                            Handler(Looper.getMainLooper()).post { listener.invoke(ResultAPI(), null, null, 1) }
                        }
                    } else {
                        // The silent API skips the guide for users already recorded. The show API
                        // always presents it.
                        if (isSubscriptionGuideDoneUser(account.vid) && !isShowApi) {
                            Logger.d("[DeviceManagement] CheckDevice first subscription guide done user")
                            Handler(Looper.getMainLooper()).post { listener.invoke(ResultAPI(), null, null, 1) }
                        } else {
                            Logger.d("[DeviceManagement] CheckDevice a1 subscription guide flow")
                            // A1
                            joinSubscriptionGuideDoneUser(account.vid)
                            A1_SubscriptionGuide(activity, account) {
                                if (it && isShowApi) {
                                    // After a positive guide result under the show API, the list
                                    // is fetched again and returned with the limit, so show() can
                                    // open the device-info screen if entries exist.
                                    CoroutineScope(Dispatchers.IO).launch {
                                        val get = DeviceManagementNetwork.deviceGet(account)
                                        val info = ArrayList<DeviceInfo>()
                                        get.device?.also {
                                            for (i in 0 until it.length()) {
                                                it.optJSONObject(i)?.also {
                                                    runCatching { info.add(DeviceInfo(it)) }
                                                }
                                            }
                                        }
                                        withContext(Dispatchers.Main) {
                                            listener.invoke(ResultAPI(), get, info, getMgtCount())
                                        }
                                    }
                                } else {
                                    Handler(Looper.getMainLooper()).post { listener.invoke(ResultAPI(), null, null, 1) }
                                }
                            }.start()
                        }
                    }
                }

                else -> {
                    // Any other response code shows an error screen labelled with that code. The
                    // cancel, close and active callbacks each close it and report a
                    // server-response error.
                    Logger.d("[DeviceManagement] CheckDevice a6 error flow, login failed")
                    // A6
                    val a6 = A6_ErrorGuideUi(activity, deviceGetInfoResponse.resultCode.toString(), hideCustomerSupport())
                    a6.show(object : OnErrorGuideListener {
                        override fun onCancel() {
                            a6.finish()
                            listener.invoke(
                                ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.AuthV4ServerResponseError
                                )
                                , null
                                , null
                                , 1
                            )
                        }

                        override fun onClose() {
                            a6.finish()
                            listener.invoke(
                                ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.AuthV4ServerResponseError
                                )
                                , null
                                , null
                                , 1
                            )
                        }

                        override fun onActive(summit: Bundle?) {
                            a6.finish()
                            listener.invoke(
                                ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.AuthV4ServerResponseError
                                )
                                , null
                                , null
                                , 1
                            )
                        }

                        override fun onContactCustomerSupport() {
                            // Opening support does not close the screen or call the listener; the
                            // result still comes from one of the dismiss callbacks.
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.customerAsk))
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            activity.startActivityCatching(intent)
                        }
                    })
                }
            }
        }
    }

    /**
     * The comparison is case-insensitive, so "cn" also hides customer support. The result is
     * passed to the error screen.
     */
    internal fun hideCustomerSupport() : Boolean {
        return Configuration.hiveCountry.uppercase(Locale.US) == "CN"
    }

    internal fun getHiveLocaleDateFormat(context: Context): DateFormat {
        val dateStr = context.getString(R.string.hive_device_management_153_2)
        // An invalid pattern in the string resource makes SimpleDateFormat throw, which falls back
        // to "MM-dd-yyyy". Locale.US keeps digits and month names fixed regardless of device
        // locale.
        val simpleDateFormat = runCatching {
            SimpleDateFormat(dateStr, Locale.US)
        }.getOrNull()
        return simpleDateFormat ?: SimpleDateFormat("MM-dd-yyyy", Locale.US)
    }


    // "authv4.device_mgt_flag"
    private const val DEVICE_MGT_FLAG = "authv4.device_mgt_flag"
    // "authv4.device_mgt_app_version"
    private const val DEVICE_MGT_APP_VERSION = "authv4.device_mgt_app_version"
    // "authv4.device_mgt_subscription_guide_done"
    private const val DEVICE_MGT_SUBSCRIPTION_GUIDE_DONE = "authv4.device_mgt_subscription_guide_done"

}
