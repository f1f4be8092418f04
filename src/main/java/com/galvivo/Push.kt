/*
 * Public push-notification API: each method writes a call log, hands its arguments unchanged to
 * PushImpl, then writes a return log, and any result comes back later through the matching
 * listener interface. LocalPush, PushSetting and RemotePush are the data models sent in and
 * returned. A LocalPush can be filled from a JSON object or copied from another LocalPush before
 * it is registered. Local notifications are registered with a LocalPush and then removed by their
 * noticeID, by a list of IDs, or all at once.
 */
package com.galvivo

import com.galvivo.base.DataModel
import com.galvivo.logger.LoggerImpl
import com.galvivo.push.PushImpl
import java.io.Serializable
import org.json.JSONObject

object Push {

    @JvmStatic
    val TAG: String = "Push"

    /**
     * One local notification; open and Serializable, so it can be subclassed and written with Java
     * serialization.
     */
    open class LocalPush : DataModel(), Serializable {

        var noticeID: Int = 0

        var title: String = ""

        var msg: String = ""

        var after: Long = 0

        var groupId: String = ""

        var bigmsg = ""

        var ticker: String = ""

        var type: String = ""

        var icon: String = ""

        var sound: String = ""
        var active: String = ""
        var broadcastAction: String = ""

        var buckettype = 0

        /**
         * Defaults to 6, and setData(JSONObject) uses the same 6 when the key is absent, so a
         * missing key matches a freshly built object.
         */
        var bucketsize = 6

        var bigpicture: String = ""

        var icon_color: String = ""

        /**
         * Overwrites all 16 fields from the JSON; opt* calls do not throw on a missing key, so
         * absent keys reset fields to defaults (0 for ints and after, empty text for strings, 6
         * for bucketsize) instead of keeping earlier values.
         */
        fun setData(jsonPushData: JSONObject) {
            noticeID =          jsonPushData.optInt("noticeID")
            title =             jsonPushData.optString("title")
            msg =               jsonPushData.optString("msg")
            after =             jsonPushData.optLong("after", 0)
            groupId =           jsonPushData.optString("groupId")
            bigmsg =            jsonPushData.optString("bigmsg")
            ticker =            jsonPushData.optString("ticker")
            type =              jsonPushData.optString("type")
            icon =              jsonPushData.optString("icon")
            sound =             jsonPushData.optString("sound")
            active =            jsonPushData.optString("active")
            broadcastAction =   jsonPushData.optString("broadcastAction")
            buckettype =        jsonPushData.optInt("buckettype", 0)
            bucketsize =        jsonPushData.optInt("bucketsize", 6)
            bigpicture =        jsonPushData.optString("bigpicture")
            icon_color =        jsonPushData.optString("icon_color")
        }

        /**
         * Copies all 16 fields one by one from another instance, leaving this object with the same
         * values.
         */
        fun setData(localPush: LocalPush) {
            noticeID =          localPush.noticeID
            title =             localPush.title
            msg =               localPush.msg
            after =             localPush.after
            groupId =           localPush.groupId
            bigmsg =            localPush.bigmsg
            ticker =            localPush.ticker
            type =              localPush.type
            icon =              localPush.icon
            sound =             localPush.sound
            active =            localPush.active
            broadcastAction =   localPush.broadcastAction
            buckettype =        localPush.buckettype
            bucketsize =        localPush.bucketsize
            bigpicture =        localPush.bigpicture
            icon_color =        localPush.icon_color
        }

        companion object {
            /**
             * Fixed serialization ID; changing it makes Java serialization reject LocalPush
             * objects that were written with the old value.
             */
            private const val serialVersionUID = 6_567_070_215_768_967L
        }
    }

    /**
     * Two flags passed to setForegroundPush and returned to PushSettingListener; the no-arg
     * constructor sets both to false.
     */
    class PushSetting(
        var isRemotePushEnabledWhileRunning: Boolean,
        var isLocalPushEnabledWhileRunning: Boolean
    ) : DataModel() {
        constructor() : this(false, false)
    }

    class RemotePush(var isAgreeNotice: Boolean, var isAgreeNight: Boolean) : DataModel() {
        /**
         * The no-arg defaults differ from PushSetting: isAgreeNotice starts true, isAgreeNight
         * false.
         */
        constructor() : this(true, false)
    }

    /**
     * No listener; the return log only marks that the PushImpl call has returned.
     */
    @JvmStatic
    fun requestPushPermission() {
        LoggerImpl.apiCalledLog(TAG, "")
        PushImpl.requestPushPermission()
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getForegroundPush(listener: PushSettingListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        PushImpl.getForegroundPush(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun setForegroundPush(pushSetting: PushSetting, listener: PushSettingListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("pushSetting = %s, listener = %s", pushSetting.toString(), listener))
        PushImpl.setForegroundPush(pushSetting, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * remotePush may be null; the log then shows "null" and the null is passed on unchanged.
     */
    @JvmStatic
    fun setRemotePush(remotePush: RemotePush?, listener: RemotePushListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("pushToken = %s, listener = %s", remotePush?.toString(), listener))
        PushImpl.setRemotePush(remotePush, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getRemotePush(listener: RemotePushListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        PushImpl.getRemotePush(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun registerLocalPush(localPush: LocalPush, listener: LocalPushListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("localPush = %s, listener = %s", localPush.toString(), listener))
        PushImpl.registerLocalPush(localPush, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun unregisterLocalPush(noticeID: Int) {
        LoggerImpl.apiCalledLog(TAG, String.format("localPush = %s", noticeID))
        PushImpl.unregisterLocalPush(noticeID)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * The list, or null, goes to PushImpl unchanged; the IDs are not logged.
     */
    @JvmStatic
    fun unregisterLocalPushes(noticeIDs: ArrayList<Int>?) {
        LoggerImpl.apiCalledLog(TAG, "")
        PushImpl.unregisterLocalPushes(noticeIDs)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun unregisterAllLocalPushes() {
        LoggerImpl.apiCalledLog(TAG, "")
        PushImpl.unregisterAllLocalPush()
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Each callback takes ResultAPI first and a nullable model second.
     */
    interface PushSettingListener { fun onPushSetting(result: ResultAPI, pushSetting: PushSetting?) }

    interface RemotePushListener { fun onPushToken(result: ResultAPI, remotePush: RemotePush?) }

    interface LocalPushListener { fun onRegisterLocalPush(result: ResultAPI, localPush: LocalPush?) }
}
