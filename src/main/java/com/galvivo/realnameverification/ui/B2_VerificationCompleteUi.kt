/*
 * Shows the verification-complete screen by inflating its binding into the host activity, and
 * treats the back key as a cancel.
 */
package com.galvivo.realnameverification.ui

import android.app.Activity
import com.galvivo.core.Logger
import com.galvivo.realnameverification.databinding.HiveRealNameVerificationB2VerificationCompleteBinding

/**
 * 본인인증 완료 화면 [B2]
 */
internal class B2_VerificationCompleteUi(
    parentActivity: Activity
) : BaseRealNameVerificationUi(parentActivity) {

    // Widgets
    private lateinit var binding: HiveRealNameVerificationB2VerificationCompleteBinding

    /**
     * Back calls onCancel and returns true, reporting the press as handled.
     */
    override fun onBackPressed(): Boolean {
        Logger.d("[RealNameVerification] $tag - onBackPressed()")
        onCancel()
        return true
    }

    /**
     * layoutResId is ignored; the generated binding supplies the layout.
     */
    override fun onSetContentView(activity: Activity, layoutResId: Int?) {
        binding = HiveRealNameVerificationB2VerificationCompleteBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
    }
}
