/*
 * Routes the public photo-share and community calls to a provider adapter and answers the caller
 * through its listener. Each method logs the call and accepts exactly one provider type: FACEBOOK
 * for sharePhoto, HIVE for showCommunity. It looks that type up through
 * SocialV4ProviderAdapter.getInstance and relays the adapter's ResultAPI to the caller's listener.
 * An unsupported type or a null adapter is answered at once with an error result, without calling
 * any adapter.
 */
package com.galvivo.socialv4

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveSocialV4
import com.galvivo.socialv4.provider.SocialV4ProviderAdapter

internal object SocialV4Impl : HiveSocialV4 {

    val TAG = SocialV4Impl::class.java.simpleName

    /**
     * Only FACEBOOK is handled, and getInstance finds Facebook only in the adapter registry, so
     * this fails with CommonLibraryMissing until a Facebook adapter has been constructed.
     */
    fun sharePhoto(
        providerType: SocialV4.ProviderType,
        listener: SocialV4.SocialV4SharePhotoListener
    ) {
        LoggerImpl.i( TAG,  "Call sharePhoto(providerType: " + providerType.getStringValue() )

        when( providerType ) {
            SocialV4.ProviderType.FACEBOOK -> {
                val facebook = SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.FACEBOOK)
                // The adapter's sharePhoto returns Unit, so the elvis branch runs only when
                // getInstance returned null, never because of how the share went.
                facebook?.sharePhoto(object : SocialV4ProviderAdapter.SharePhotoListener {
                    override fun onShare(result: ResultAPI) {
                        listener.onShare(result)
                    }
                }) ?: run {
                    LoggerImpl.d( SocialV4.TAG,  "SocialProvider is not initialized." )
                    // A missing Facebook adapter is reported as DEVELOPER_ERROR with
                    // CommonLibraryMissing, whereas showCommunity reports its missing adapter as
                    // NOT_SUPPORTED with SocialProviderNotInitialized.
                    listener.onShare(
                        ResultAPI(
                            ResultAPI.DEVELOPER_ERROR,
                            ResultAPI.Code.CommonLibraryMissing,
                            "Facebook does not exist"
                        )
                    )
                }

            }
            else -> {
                LoggerImpl.d( TAG,  "sharePhoto() ProviderType($providerType) is not supported" )
                // Any other provider type gets NOT_SUPPORTED with SocialInvalidParam, and no
                // adapter lookup happens.
                listener.onShare(
                    ResultAPI(
                        ResultAPI.NOT_SUPPORTED,
                        ResultAPI.Code.SocialInvalidParam
                    )
                )
            }
        }
    }

    /**
     * HIVE is the only accepted provider; viewType and url, which may be null, go to the adapter
     * unchanged.
     */
    override fun showCommunity(providerType: SocialV4.ProviderType,
        viewType: SocialV4.ViewType,
        url: String?,
        listener: SocialV4.SocialV4ShowCommunityListener
    ) {
        LoggerImpl.i( TAG,  "Call showCommunity(providerType: " + providerType.getStringValue() + ", viewType: " + viewType.name + ")" )

        when( providerType ) {
            SocialV4.ProviderType.HIVE -> {
                val hive = SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.HIVE)
                hive?.showCommunity( viewType, url, object : SocialV4ProviderAdapter.ShowCommunityListener {
                    override fun onShowCommunity(result: ResultAPI) {
                        listener.onShowCommunity(result)
                    }

                }) ?: run {
                    LoggerImpl.d( SocialV4.TAG,  "SocialProvider is not initialized." )
                    listener.onShowCommunity(
                        ResultAPI(
                            ResultAPI.NOT_SUPPORTED,
                            ResultAPI.Code.SocialProviderNotInitialized
                        )
                    )
                }
            }
            else -> {
                LoggerImpl.d( TAG,  "showCommunity() ProviderType($providerType) is not supported" )
                listener.onShowCommunity(
                    ResultAPI(
                        ResultAPI.NOT_SUPPORTED,
                        ResultAPI.Code.SocialInvalidParam
                    )
                )
            }
        }
    }

}
