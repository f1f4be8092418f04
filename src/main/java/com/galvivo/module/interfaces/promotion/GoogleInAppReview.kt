/*
 * Contract for the in-app review module: launchReviewFlow starts a review for the given activity
 * and returns nothing.
 */
package com.galvivo.module.interfaces.promotion

import android.app.Activity
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface GoogleInAppReview : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.Promotion_Google_InAppReview
    fun launchReviewFlow(activity: Activity)
}
