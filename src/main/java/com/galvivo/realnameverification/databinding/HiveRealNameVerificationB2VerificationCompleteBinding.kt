/*
 * Inflates the verification-complete layout, whose one looked-up view is the active button. A
 * missing id fails when the binding is built.
 */
package com.galvivo.realnameverification.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.galvivo.realnameverification.R

/**
 * The views of hive_real_name_verification_b2_verification_complete, looked up once when it is inflated.
 */
class HiveRealNameVerificationB2VerificationCompleteBinding private constructor(val root: View) {
    val hiveRealNameVerificationActiveButton: TextView = root.findViewById(R.id.hive_real_name_verification_active_button)

    companion object {
        // No parent is given, so root's layout_ attributes wait until the caller attaches it.
        fun inflate(inflater: LayoutInflater) = HiveRealNameVerificationB2VerificationCompleteBinding(inflater.inflate(R.layout.hive_real_name_verification_b2_verification_complete, null, false))
    }
}
