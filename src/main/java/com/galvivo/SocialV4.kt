/*
 * Public social API that opens a community view or shares a photo for a chosen provider. Each
 * method logs the call, forwards to SocialV4Impl and logs the return, and results arrive through
 * the listener interfaces. These methods lack @JvmStatic, unlike Push, so Java calls them through
 * INSTANCE.
 */
package com.galvivo

import com.galvivo.logger.LoggerImpl
import com.galvivo.socialv4.SocialV4Impl

object SocialV4 {
	
	@JvmStatic
	val TAG: String = "SocialV4"
	
	/**
	 * value is a numeric code, not a running index: the codes jump from 4 to 13.
	 */
	enum class ProviderType(val value: Int, val description: String) {
		HIVE(1, "HIVE"),
		FACEBOOK(2, "FACEBOOK"),
		GOOGLE(3, "GOOGLE"),
		QQ(4, "QQ"),
		HUAWEI(13, "HUAWEI"),
		OPPO(14, "OPPO"),
		VIVO(15, "VIVO"),
		XIAOMI(16, "XIAOMI"),
		GOOGLE_PLAY_GAMES(17, "GOOGLE_PLAY_GAMES");
		
		/**
		 * Used in logs, so a log line shows a provider as its code, e.g. HUAWEI prints as "13",
		 * not "HUAWEI".
		 */
		fun getStringValue(): String {
			return value.toString()
		}
	}
	
	enum class ViewType {
		FullScreen,
		Frame,
	}
	
	/**
	 * All three overloads call the same four-argument SocialV4Impl.showCommunity; this one passes
	 * null as the url.
	 */
	fun showCommunity(
		providerType: ProviderType,
		viewType: ViewType,
		listener: SocialV4ShowCommunityListener
	) {
		LoggerImpl.apiCalledLog(TAG, String.format("ProviderType = %s, viewType = %s, listener = %s", providerType.getStringValue(), viewType, listener))
		SocialV4Impl.showCommunity(providerType, viewType, null, listener)
		LoggerImpl.apiReturnLog(TAG, "")
	}
	
	/**
	 * Fills in FullScreen and a null url.
	 */
	fun showCommunity(providerType: ProviderType, listener: SocialV4ShowCommunityListener) {
		LoggerImpl.apiCalledLog(TAG, String.format("ProviderType = %s, listener = %s", providerType.getStringValue(), listener))
		SocialV4Impl.showCommunity(providerType, ViewType.FullScreen, null, listener)
		LoggerImpl.apiReturnLog(TAG, "")
	}
	
	/**
	 * url may be null and is passed on as given; the log line leaves it out.
	 */
	fun showCommunity(
		providerType: ProviderType,
		url: String?,
		listener: SocialV4ShowCommunityListener
	) {
		LoggerImpl.apiCalledLog(TAG, String.format("ProviderType = %s, listener = %s", providerType.getStringValue(), listener))
		SocialV4Impl.showCommunity(providerType, ViewType.FullScreen, url, listener)
		LoggerImpl.apiReturnLog(TAG, "")
	}
	
	/**
	 * The outcome arrives through listener.onShare.
	 */
	fun sharePhoto(providerType: ProviderType, listener: SocialV4SharePhotoListener) {
		LoggerImpl.apiCalledLog(TAG, String.format("ProviderType = %s, listener = %s", providerType.getStringValue(), listener))
		SocialV4Impl.sharePhoto(providerType, listener)
		LoggerImpl.apiReturnLog(TAG, "")
	}
	
	interface SocialV4ShowCommunityListener { fun onShowCommunity(result: ResultAPI) }
	
	interface SocialV4SharePhotoListener { fun onShare(result: ResultAPI) }
}
