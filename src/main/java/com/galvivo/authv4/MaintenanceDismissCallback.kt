/*
 * Links the maintenance dialog's dismissal to the agreement flow. A plain dismiss continues with
 * processAgreement on the stored response and continuation. A dismiss through a button action
 * reports the maintenance failure and resumes the continuation with false.
 */
package com.galvivo.authv4

import android.content.DialogInterface
import com.galvivo.protocol.provision.GetAgreement
import com.galvivo.auth.MaintenanceDialog
import kotlinx.coroutines.CancellableContinuation

internal class MaintenanceDismissCallback (private val responseProvisionGetAgreement:GetAgreement.GetAgreementResponse, private val cont : CancellableContinuation<Boolean>) : MaintenanceDialog.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        AuthV4Impl.processAgreement(responseProvisionGetAgreement, cont)
    }
    override fun onDismissWithButtonAction(dialog: DialogInterface, actionType: MaintenanceDialog.MaintenanceActionType) {
        AuthV4Impl.onMaintenanceFail(actionType)
        // Skipped when the continuation was already resumed or cancelled.
        if (cont.isActive) {
            cont.resumeWith(Result.success(false))
        }
    }
}
