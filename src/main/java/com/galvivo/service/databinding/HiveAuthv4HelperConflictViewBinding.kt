/*
 * Inflates the conflict dialog layout, which has a ConstraintLayout root, and looks up its title
 * and two buttons once. A missing id fails when the binding is built.
 */
package com.galvivo.service.databinding

import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galvivo.service.R

/**
 * The views of hive_authv4_helper_conflict_view, looked up once when it is inflated.
 */
class HiveAuthv4HelperConflictViewBinding private constructor(val root: ConstraintLayout) {
    val hiveHelperConflictDialogTitle: TextView = root.findViewById(R.id.hive_helper_conflict_dialog_title)
    val hiveHelperConflictDialogMainButton: TextView = root.findViewById(R.id.hive_helper_conflict_dialog_main_button)
    val hiveHelperConflictDialogSubButton: TextView = root.findViewById(R.id.hive_helper_conflict_dialog_sub_button)

    companion object {
        // The root cast throws if the layout's root is not a ConstraintLayout. No parent is
        // passed, so layout_ attributes wait until the root is attached.
        fun inflate(inflater: LayoutInflater) =
            HiveAuthv4HelperConflictViewBinding(inflater.inflate(R.layout.hive_authv4_helper_conflict_view, null, false) as ConstraintLayout)
    }
}
