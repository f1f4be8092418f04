/*
 * Opens the Hive community view through SocialV4, full screen or framed. It then reports only the
 * ResultAPI, merged with no extra info, to the callback as "success" or "fail".
 */
package com.veldevik.hive

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import unnamed.CallbackInvoker

class HbrwHiveSocial {
	public fun showCommunity(
		isFullScreen: Boolean,
		callback: (status: String, result: String) -> Unit,
	) {
		SocialV4.showCommunity(
			SocialV4.ProviderType.HIVE,
			if (isFullScreen) SocialV4.ViewType.FullScreen else SocialV4.ViewType.Frame,
			object : SocialV4.SocialV4ShowCommunityListener {
				override fun onShowCommunity(result: ResultAPI) {
					val jsonResult = HbrwHiveHelper.mergeResultWithInfo(result)
					CallbackInvoker.invokeCallback(jsonResult, callback, if (result.isSuccess) "success" else "fail")
				}
			})
	}
}
