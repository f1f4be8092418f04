/*
 * Returns the in-progress dialog text and the custom-size banner text by looking up their resource
 * names through Resource.
 */
package com.galvivo.promotion

import android.content.Context
import com.galvivo.ui.Resource

object PromotionWords {
    fun getProgressDialogText(context: Context): String {
        return Resource.getString("hive_promotion_in_progress")
    }

    /**
     * 커스텀 사이즈 베너 문구
     */
    fun getTextForCustomSizeView(context: Context): String {
        return Resource.getString("hive_promotion_style_banner")
    }
}
