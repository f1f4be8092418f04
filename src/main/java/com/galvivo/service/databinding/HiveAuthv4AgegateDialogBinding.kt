/*
 * Inflates the age gate dialog layout, whose root must be a ConstraintLayout, and looks up its
 * three birth-date fields and three buttons once by id. The private constructor leaves inflate as
 * the only way in. A missing id fails while the binding is built.
 */
package com.galvivo.service.databinding

import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galvivo.service.R

/**
 * The views of hive_authv4_agegate_dialog, looked up once when it is inflated.
 */
class HiveAuthv4AgegateDialogBinding private constructor(val root: ConstraintLayout) {
    val hiveAgegateBirthDateFirst: AppCompatTextView = root.findViewById(R.id.hive_agegate_birth_date_first)
    val hiveAgegateBirthDateSecond: AppCompatTextView = root.findViewById(R.id.hive_agegate_birth_date_second)
    val hiveAgegateBirthDateThird: AppCompatTextView = root.findViewById(R.id.hive_agegate_birth_date_third)
    val hiveAgegateActiveButton: TextView = root.findViewById(R.id.hive_agegate_active_button)
    val hiveAgegateV2ActiveButton: TextView = root.findViewById(R.id.hive_agegate_v2_active_button)
    val hiveAgegateV2CancelButton: TextView = root.findViewById(R.id.hive_agegate_v2_cancel_button)

    companion object {
        // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
        fun inflate(inflater: LayoutInflater) =
            HiveAuthv4AgegateDialogBinding(inflater.inflate(R.layout.hive_authv4_agegate_dialog, null, false) as ConstraintLayout)
    }
}
