/*
 * Inflates the A1 name verification layout and looks up each of its views once by id, keeping them
 * as typed fields. The constructor is private, so inflate is the only entry. Because each field is
 * non-null, a missing id or a view of another type fails while the binding is built, not on first
 * use.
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
 * The views of hive_real_name_verification_a1_name_verification, looked up once when it is inflated.
 */
class HiveRealNameVerificationA1NameVerificationBinding private constructor(val root: View) {
    val hiveRealNameVerificationSubTitle: TextView = root.findViewById(R.id.hive_real_name_verification_sub_title)
    val hiveRealNameVerificationButtonInputName: EditText = root.findViewById(R.id.hive_real_name_verification_button_input_name)
    val hiveRealNameVerificationButtonInputIdNo: EditText = root.findViewById(R.id.hive_real_name_verification_button_input_id_no)
    /**
     * The check button is an ImageView, not a TextView.
     */
    val hiveRealNameVerificationBtnCheck: ImageView = root.findViewById(R.id.hive_real_name_verification_btn_check)
    val hiveRealNameVerificationErrorMessage: TextView = root.findViewById(R.id.hive_real_name_verification_error_message)
    val hiveRealNameVerificationContactCustomerSupport: TextView = root.findViewById(R.id.hive_real_name_verification_contact_customer_support)
    val hiveRealNameVerificationActiveButton: TextView = root.findViewById(R.id.hive_real_name_verification_active_button)
    val hiveRealNameVerificationLoadingLayout: FrameLayout = root.findViewById(R.id.hive_real_name_verification_loading_layout)
    val hiveRealNameVerificationLoading: ImageView = root.findViewById(R.id.hive_real_name_verification_loading)

    companion object {
        // The layout is inflated with no parent, so the root's layout_ attributes take effect only
        // once the caller adds root to a container.
        fun inflate(inflater: LayoutInflater) = HiveRealNameVerificationA1NameVerificationBinding(inflater.inflate(R.layout.hive_real_name_verification_a1_name_verification, null, false))
    }
}
