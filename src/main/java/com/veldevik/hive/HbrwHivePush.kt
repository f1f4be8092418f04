/*
 * Bridges Hive Push calls to callers that take a (status, result) string callback. The reporting
 * methods share one path. Each calls the matching Push API with a listener. The listener hands the
 * ResultAPI and the returned object's JSON (or null) to HbrwHiveHelper.mergeResultWithInfo. It
 * then passes that to CallbackInvoker with status "success" when result.isSuccess holds and "fail"
 * otherwise. Permission requests and unregistering forward straight to Push and give the caller
 * nothing back, and the class keeps no state of its own.
 */
package com.veldevik.hive

import com.veldevik.firebase.HbrwCrashlytics
import com.veldevik.util.HbrwUtils
import com.galvivo.Push
import com.galvivo.ResultAPI
import org.json.JSONException
import org.json.JSONObject
import unnamed.CallbackInvoker

class HbrwHivePush {
	/**
	 * Get remote push token from Hive.
	 */
	fun getRemotePush(
		callback: (status: String, result: String) -> Unit,
	) {
		// The callback is invoked from inside this listener, not by getRemotePush itself, so it
		// runs only when Hive calls onPushToken.
		Push.getRemotePush(object : Push.RemotePushListener {
			override fun onPushToken(
				result: ResultAPI,
				remotePush: Push.RemotePush?,
			) {
				// remotePush is nullable, and a null object is passed on as null info rather than
				// skipping the callback.
				val jsonResult = HbrwHiveHelper.mergeResultWithInfo(
					result, remotePush?.toJSON()
				)
				CallbackInvoker.invokeCallback(jsonResult, callback, if (result.isSuccess) "success" else "fail")
			}
		})
	}

	/**
	 * Register local push in Hive with given push object.
	 * @param pushInfo JSONObject containing push information
	 * @param callback function to call with (status, result)
	 */
	fun registerLocalPush(
		pushInfo: JSONObject,
		callback: (status: String, result: String) -> Unit,
	) {
		// Declared outside the try so the catch can clear it and the check after the try can tell
		// whether building succeeded.
		var push: Push.LocalPush? = null
		try {
			push = Push.LocalPush()
		
			// Each key is optional: a null from the getter leaves that LocalPush field at its
			// default, so {"noticeID": 7, "title": "Hi"} sets only noticeID and title.
			HbrwUtils.getValidJsonInt(pushInfo, "noticeID")?.let { push.noticeID = it }
			HbrwUtils.getValidJsonInt(pushInfo, "buckettype")?.let { push.buckettype = it }
			HbrwUtils.getValidJsonInt(pushInfo, "bucketsize")?.let { push.bucketsize = it }
			HbrwUtils.getValidJsonLong(pushInfo, "after")?.let { push.after = it }
			HbrwUtils.getValidJsonString(pushInfo, "groupId")?.let { push.groupId = it }
			HbrwUtils.getValidJsonString(pushInfo, "title")?.let { push.title = it }
			HbrwUtils.getValidJsonString(pushInfo, "msg")?.let { push.msg = it }
			HbrwUtils.getValidJsonString(pushInfo, "bigmsg")?.let { push.bigmsg = it }
			HbrwUtils.getValidJsonString(pushInfo, "ticker")?.let { push.ticker = it }
			HbrwUtils.getValidJsonString(pushInfo, "type")?.let { push.type = it }
			HbrwUtils.getValidJsonString(pushInfo, "icon")?.let { push.icon = it }
			HbrwUtils.getValidJsonString(pushInfo, "sound")?.let { push.sound = it }
			
			HbrwUtils.getValidJsonString(pushInfo, "active")?.let { push.active = it }
			HbrwUtils.getValidJsonString(pushInfo, "broadcastAction")?.let { push.broadcastAction = it }
			HbrwUtils.getValidJsonString(pushInfo, "bigpicture")?.let { push.bigpicture = it }
			HbrwUtils.getValidJsonString(pushInfo, "icon_color")?.let { push.icon_color = it }
			
		} catch (e: JSONException) {
			e.printStackTrace()
			HbrwCrashlytics.recordException(e)
			push = null
		}
		if (push != null) {
			Push.registerLocalPush(push, object : Push.LocalPushListener {
				override fun onRegisterLocalPush(
					result: ResultAPI,
					localPush: Push.LocalPush?,
				) {
					val jsonResult = HbrwHiveHelper.mergeResultWithInfo(
						result, localPush?.toJSON()
					)
					CallbackInvoker.invokeCallback(jsonResult, callback, if (result.isSuccess) "success" else "fail")
				}
			})
		}
	}

	fun requestPushPermission() {
		Push.requestPushPermission()
	}

	fun setPushSettings(
		isRemote: Boolean,
		isLocal: Boolean,
		callback: (status: String, result: String) -> Unit,
	) {
		val setting = Push.PushSetting()
		// Maps isLocal and isRemote onto the while-running flags, which control whether each kind
		// of push is shown while the app runs; no other PushSetting field is set here.
		setting.isLocalPushEnabledWhileRunning = isLocal
		setting.isRemotePushEnabledWhileRunning = isRemote
		Push.setForegroundPush(setting, object : Push.PushSettingListener {
			override fun onPushSetting(
				result: ResultAPI,
				pushSetting: Push.PushSetting?,
			) {
				val jsonResult = HbrwHiveHelper.mergeResultWithInfo(
					result, pushSetting?.toJSON()
				)
				CallbackInvoker.invokeCallback(jsonResult, callback, if (result.isSuccess) "success" else "fail")
			}
		})
	}

	/**
	 * Set remote push settings.
	 * @param remotePush RemotePush object to configure
	 * @param callback function to call with (status, result)
	 */
	fun setRemotePush(
		remotePush: Push.RemotePush?,
		callback: (status: String, result: String) -> Unit,
	) {
		// remotePush is forwarded as given, including null, and the reply comes through the same
		// kind of RemotePushListener as getRemotePush, so results are reported the same way.
		Push.setRemotePush(remotePush, object : Push.RemotePushListener {
			override fun onPushToken(
				result: ResultAPI,
				remotePush: Push.RemotePush?,
			) {
				val jsonResult = HbrwHiveHelper.mergeResultWithInfo(
					result, remotePush?.toJSON()
				)
				CallbackInvoker.invokeCallback(jsonResult, callback, if (result.isSuccess) "success" else "fail")
			}
		})
	}

	fun unregisterAllLocalPushes() {
		Push.unregisterAllLocalPushes()
	}

	fun unregisterLocalPush(noticeID: Int) {
		Push.unregisterLocalPush(noticeID)
	}

	/**
	 * The nullable list is handed to Push unchanged; like the other unregister calls, this reports
	 * no result.
	 */
	fun unregisterLocalPushes(noticeIDs: ArrayList<Int>?) {
		Push.unregisterLocalPushes(noticeIDs)
	}
}
