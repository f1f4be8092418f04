/*
 * Builds and sends the account's device-management and SMS verification requests, one method per
 * protocol type. Each method creates a fresh Protocol, sets headers and parameters inside apply,
 * and then sends it. Most methods pass a callback to request and give the listener only the
 * response field. deviceGet and deviceGetSeq call request() with no callback, cast the result to
 * their protocol type and return its response. Every method sets the app id, and it adds the
 * Authorization header, player id and vid type only when the account has an access token; the
 * object keeps no state between calls.
 */
package com.galvivo.devicemanagement

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.DeviceAdd
import com.galvivo.protocol.authv4.DeviceDelete
import com.galvivo.protocol.authv4.DeviceDeleteUser
import com.galvivo.protocol.authv4.DeviceGet
import com.galvivo.protocol.authv4.DeviceGetSeq
import com.galvivo.protocol.authv4.DeviceModify
import com.galvivo.protocol.authv4.DeviceModifyUser
import com.galvivo.protocol.authv4.DeviceSetUser
import com.galvivo.protocol.authv4.SmsSend
import com.galvivo.protocol.authv4.SmsVerify
import com.galvivo.base.Android
import com.galvivo.standalone.HiveLifecycle

/**
 * Requests are not reused: each call builds its own Protocol, so calls share no header or
 * parameter state.
 */
object DeviceManagementNetwork {

    fun deviceAdd(
        account: HiveLifecycle.HiveAccount,
        signature: String,
        deviceKey: String,
        deviceName: String,
        listener: (DeviceAdd.DeviceAddResponse) -> Unit) {
        Protocol<DeviceAdd>().apply {
            // With a null accessToken the request still goes out, but without the Authorization
            // header, player id or vid type. Only the parameters set outside this block are sent.
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_signature, signature)
            setParam(HiveKeys.KEY_device_key, deviceKey)
            // The OS and device model come from the running platform at call time rather than from
            // the caller, so they always describe the current device.
            setParam(HiveKeys.KEY_os, Platform.getPlatform())
            setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
            setParam(HiveKeys.KEY_device_name, deviceName)
        }.request {
            // The callback receives the completed protocol object, and only its response field
            // reaches the listener.
            listener(it.response)
        }
    }

    fun deviceDelete(
        account: HiveLifecycle.HiveAccount,
        seq: String,
        listener: (DeviceDelete.DeviceDeleteResponse) -> Unit) {
        Protocol<DeviceDelete>().apply {
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            // The device record to remove is selected only by seq, alongside the app id. No device
            // key or signature is sent.
            setParam(HiveKeys.KEY_seq, seq)
        }.request {
            listener(it.response)
        }
    }

    fun deviceDeleteUser(
        account: HiveLifecycle.HiveAccount,
        signature: String,
        listener: (DeviceDeleteUser.DeviceDeleteUserResponse) -> Unit) {
        Protocol<DeviceDeleteUser>().apply {
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_signature, signature)
        }.request {
            listener(it.response)
        }
    }

    fun deviceGet(
        account: HiveLifecycle.HiveAccount): DeviceGet.DeviceGetResponse {
        // The value returned by request() is cast to DeviceGet before its response is read. If it
        // is another type, the cast throws ClassCastException instead of returning.
        return (Protocol<DeviceGet>().apply {
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
        }.request() as DeviceGet).response
    }

    fun deviceGetSeq(
        account: HiveLifecycle.HiveAccount,
        deviceKey: String
    ): DeviceGetSeq.DeviceGetSeqResponse {
        return (Protocol<DeviceGetSeq>().apply {
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
                // Unlike deviceAdd, device_key is set inside the token block. With no access
                // token, the request carries only the app id, and the device key is not sent.
                setParam(HiveKeys.KEY_device_key, deviceKey)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
        }.request() as DeviceGetSeq).response
    }

    fun deviceModify(
        account: HiveLifecycle.HiveAccount,
        seq: String,
        deviceName: String,
        listener: (DeviceModify.DeviceModifyResponse) -> Unit) {
        Protocol<DeviceModify>().apply {
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
                // seq and device name are set only when a token exists. Without one, the modify
                // request holds just the app id.
                setParam(HiveKeys.KEY_seq, seq)
                setParam(HiveKeys.KEY_device_name, deviceName)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
        }.request {
            listener(it.response)
        }
    }

    fun deviceModifyUser(
        account: HiveLifecycle.HiveAccount,
        phoneCode: String?,
        phoneNumber: String?,
        signature: String,
        deviceKey: String?,
        deviceName: String?,
        listener: (DeviceModifyUser.DeviceModifyUserResponse) -> Unit) {
        Protocol<DeviceModifyUser>().apply {
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            // A null or blank phone code is left out entirely rather than sent empty. For example,
            // "  " fails isNotBlank and is skipped, while "82" is sent.
            phoneCode?.takeIf { it.isNotBlank() }?.let {
                setParam(HiveKeys.KEY_phone_code, it)
            }
            // The phone number follows the same rule as the phone code, and each is checked on its
            // own. One of them can be sent while the other is dropped.
            phoneNumber?.takeIf { it.isNotBlank() }?.let {
                setParam(HiveKeys.KEY_phone_number, it)
            }
            setParam(HiveKeys.KEY_signature, signature)
            // deviceKey and deviceName are passed to setParam as given, including null. They are
            // not filtered the way the phone fields are.
            setParam(HiveKeys.KEY_device_key, deviceKey)
            setParam(HiveKeys.KEY_os, Platform.getPlatform())
            setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
            setParam(HiveKeys.KEY_device_name, deviceName)
        }.request {
            listener(it.response)
        }
    }

    /**
     * The parameters are the same, set in the same order, as in deviceModifyUser. Only the
     * protocol type and the response type handed to the listener differ.
     */
    fun deviceSetUser(
        account: HiveLifecycle.HiveAccount,
        phoneCode: String?,
        phoneNumber: String?,
        signature: String,
        deviceKey: String?,
        deviceName: String?,
        listener: (DeviceSetUser.DeviceSetUserResponse) -> Unit) {
        Protocol<DeviceSetUser>().apply {
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            // As in deviceModifyUser, a blank or null phone code or number is omitted rather than
            // sent.
            phoneCode?.takeIf { it.isNotBlank() }?.let {
                setParam(HiveKeys.KEY_phone_code, it)
            }
            phoneNumber?.takeIf { it.isNotBlank() }?.let {
                setParam(HiveKeys.KEY_phone_number, it)
            }
            setParam(HiveKeys.KEY_signature, signature)
            setParam(HiveKeys.KEY_device_key, deviceKey)
            setParam(HiveKeys.KEY_os, Platform.getPlatform())
            setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
            setParam(HiveKeys.KEY_device_name, deviceName)
        }.request {
            listener(it.response)
        }
    }

    fun smsSend(
        account: HiveLifecycle.HiveAccount,
        phoneCode: String?,
        phoneNumber: String?,
        useApi: String,
        listener: (SmsSend.SmsSendResponse) -> Unit) {
        Protocol<SmsSend>().apply {
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            phoneCode?.takeIf { it.isNotBlank() }?.let {
                setParam(HiveKeys.KEY_phone_code, it)
            }
            phoneNumber?.takeIf { it.isNotBlank() }?.let {
                setParam(HiveKeys.KEY_phone_number, it)
            }
            // Every SMS sent from here carries the fixed type "DEVICE". The caller chooses only
            // useApi and the phone fields.
            setParam(HiveKeys.KEY_type, "DEVICE")
            setParam(HiveKeys.KEY_use_api, useApi)
        }.request {
            listener(it.response)
        }
    }

    fun smsVerify(
        account: HiveLifecycle.HiveAccount,
        signature: String,
        code: String,
        listener: (SmsVerify.SmsVerifyResponse) -> Unit) {
        // The verification request pairs the caller's signature with the received code. Both
        // strings are sent as given, with no blank check.
        Protocol<SmsVerify>().apply {
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_signature, signature)
            setParam(HiveKeys.KEY_code, code)
        }.request {
            // The listener is called with the response of the finished request, as in the other
            // callback-based methods.
            listener(it.response)
        }
    }

}
