/*
 * Image button that shows the icon for one share channel of the share dialog. Setting
 * buttonSNSType stores the channel and looks up a drawable by resource name through the button's
 * context, so the icon changes only through that setter. A channel whose name does not resolve to
 * an id leaves the button with a null image.
 */
package com.galvivo.promotion

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageButton
import com.galvivo.ui.Resource

class PromotionUAShareButton : AppCompatImageButton {

    /**
     * Starts as URL, but no image is loaded for this default, and writing type directly also skips
     * the drawable refresh.
     */
    internal var type = PromotionUAShareDialog.SnsType.URL

    /**
     * Kept from whichever constructor ran, so that drawable lookups use the same context the view
     * was built with.
     */
    internal var context: Context

    constructor(context: Context) : super(context) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.context = context
    }

    var buttonSNSType: PromotionUAShareDialog.SnsType
        get() = type
        set(value) {
            type = value
            setImageDrawable(getSNSDrawable(value))
        }

    /**
     * Maps each channel to a drawable resource name and resolves it at call time. Ids that are not
     * positive, including the -1 fallback, produce null, which clears the button's image.
     */
    private fun getSNSDrawable(type: PromotionUAShareDialog.SnsType): Drawable? {
        val resourceId = when (type) {
            PromotionUAShareDialog.SnsType.KAKAO -> Resource.getDrawableId(
                context,
                "promotion_ua_share_btn_kakao"
            )
            PromotionUAShareDialog.SnsType.LINE -> Resource.getDrawableId(
                context,
                "promotion_ua_share_btn_line"
            )
            PromotionUAShareDialog.SnsType.FACEBOOK -> Resource.getDrawableId(
                context,
                "promotion_ua_share_btn_facebook"
            )
            PromotionUAShareDialog.SnsType.WHATSAPP -> Resource.getDrawableId(
                context,
                "promotion_ua_share_btn_whatsapp"
            )
            PromotionUAShareDialog.SnsType.MESSENGER -> Resource.getDrawableId(
                context,
                "promotion_ua_share_btn_messenger"
            )
            PromotionUAShareDialog.SnsType.WECHAT -> Resource.getDrawableId(
                context,
                "promotion_ua_share_btn_wechat"
            )
            PromotionUAShareDialog.SnsType.URL -> Resource.getDrawableId(
                context,
                "promotion_ua_share_btn_url"
            )
            PromotionUAShareDialog.SnsType.SMS -> Resource.getDrawableId(
                context,
                "promotion_ua_share_btn_sms"
            )
            else -> -1
        }
        return if (resourceId > 0) AppCompatResources.getDrawable(context, resourceId) else null
    }
}
