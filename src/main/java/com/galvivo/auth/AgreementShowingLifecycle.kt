/*
 * Shows an agreement view while a UI activity is alive and reports the user's choice to AuthImpl.
 * onCreate builds an AuthV4AgreementView over the given agreements, shows it, and gives it a
 * listener that reports acceptance or denial and then finishes the activity. Back presses, pause
 * and resume are passed on to the view. onDestroy dismisses the view only when isCalledFinish() is
 * false.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.webviewflow.AuthV4AgreementView
import com.galvivo.ui.OnActivityLifecycle
import java.util.ArrayList

internal class AgreementShowingLifecycle(private val agreementArrayList: ArrayList<AuthV4Impl.Agreement>) :
	OnActivityLifecycle() {
	/**
	 * Set in onCreate; the other overrides read it, so any of them running before onCreate throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var authV4AgreementView: AuthV4AgreementView

	override fun onBackPressed(): Boolean {
		return authV4AgreementView.onBackPressed()
	}

	override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
		super.onCreate(activity, savedInstanceState)
		authV4AgreementView = AuthV4AgreementView(
			activity,
			agreementArrayList,
			object : AuthV4AgreementView.AuthV4AgreementDialogListener {
				// On acceptance the returned list goes to AuthImpl first, then the user-agree
				// listener, if set, gets 1000; jsMessage is ignored.
				override fun onAgreementFinish(agreementList: ArrayList<AuthV4Impl.Agreement>, jsMessage: String) {
					AuthImpl.onAgreementUiResult(agreementList = agreementList)
					AuthImpl.getUserAgreeListener()?.onUserAgreeResult(1000)
					activity.finish()
				}

				// Denial passes 0 and false to the after-agreement listener, if set, and leaves
				// the agreement list unreported.
				override fun onAgreementDeny(resultAPI: ResultAPI) {
					AuthImpl.getInternalAfterAgreementListener()?.onAgreementUIFinish(0, false)
					activity.finish()
				}
			})

		authV4AgreementView.show()
	}

	override fun onDestroy(activity: Activity) {
		if (!isCalledFinish()) {
			authV4AgreementView.dismiss()
		}

		super.onDestroy(activity)
	}

	override fun onPause(activity: Activity) {
		authV4AgreementView.onPause()
		super.onPause(activity)
	}

	override fun onResume(activity: Activity) {
		super.onResume(activity)
		authV4AgreementView.onResume()
	}
}
