/*
 * Inflates the B1 phone number verification layout and looks up each of its views once by id,
 * keeping them as typed fields. The constructor is private, so inflate is the only entry. Because
 * each field is non-null, a missing id or a view of another type fails while the binding is built,
 * not on first use.
 */
package com.galvivo.realnameverification.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.galvivo.realnameverification.R

/**
 * The views of hive_real_name_verification_b1_phone_no_verification, looked up once when it is inflated.
 */
class HiveRealNameVerificationB1PhoneNoVerificationBinding private constructor(val root: View) {
    val hiveRealNameVerificationSubTitle: TextView = root.findViewById(R.id.hive_real_name_verification_sub_title)
    val hiveRealNameVerificationButtonInputPhoneNo: EditText = root.findViewById(R.id.hive_real_name_verification_button_input_phone_no)
    val hiveRealNameVerificationBtnResend: TextView = root.findViewById(R.id.hive_real_name_verification_btn_resend)
    /**
     * This view and hiveRealNameVerificationErrorMessage2 are different views, with ids ending _1
     * and _2.
     */
    val hiveRealNameVerificationErrorMessage1: TextView = root.findViewById(R.id.hive_real_name_verification_error_message_1)
    val hiveRealNameVerificationButtonInputVerificationCode: EditText = root.findViewById(R.id.hive_real_name_verification_button_input_verification_code)
    val hiveRealNameVerificationTimeLimit: TextView = root.findViewById(R.id.hive_real_name_verification_time_limit)
    val hiveRealNameVerificationCodeVerifyButton: TextView = root.findViewById(R.id.hive_real_name_verification_code_verify_button)
    val hiveRealNameVerificationErrorMessage2: TextView = root.findViewById(R.id.hive_real_name_verification_error_message_2)
    /**
     * As in the A1 screen, the check button is an ImageView.
     */
    val hiveRealNameVerificationBtnCheck: ImageView = root.findViewById(R.id.hive_real_name_verification_btn_check)
    val hiveRealNameVerificationContactCustomerSupport: TextView = root.findViewById(R.id.hive_real_name_verification_contact_customer_support)
    val hiveRealNameVerificationActiveButton: TextView = root.findViewById(R.id.hive_real_name_verification_active_button)
    val hiveRealNameVerificationLoadingLayout: FrameLayout = root.findViewById(R.id.hive_real_name_verification_loading_layout)
    val hiveRealNameVerificationLoading: ImageView = root.findViewById(R.id.hive_real_name_verification_loading)

    companion object {
        // No parent is given, so the root's layout_ attributes wait until the caller attaches root
        // to a container.
        fun inflate(inflater: LayoutInflater) = HiveRealNameVerificationB1PhoneNoVerificationBinding(inflater.inflate(R.layout.hive_real_name_verification_b1_phone_no_verification, null, false))
    }
}
