/*
 * Drives a screen where the user picks a phone code, enters a new phone number, requests a
 * verification code and then types that code to confirm it. Every state change is stored in
 * private flags and then pushed to the views by refresh, which runs on the UI thread only while
 * the screen is showing. The send path locks the number field and passes the phone code and number
 * to an OnVerifyIdentityListener. The caller then reports the outcome through setSendError, which
 * either re-enables sending or starts the three-minute countdown and unlocks the code field. The
 * confirm path, onActive, forwards the typed code, and setVerifyError shows the result.
 */
package com.galvivo.devicemanagement.ui

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galvivo.core.Logger
import com.galvivo.devicemanagement.R as AppResources
import com.galvivo.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.devicemanagement.ui.model.OnVerifyIdentityListener
import com.galvivo.ui.effect.setTouchEffect

internal class A3_VerifyIdentityUi(parentActivity: Activity) :
    A0_BaseDeviceManagementUi(parentActivity, AppResources.layout.hive_device_management_a3_verify_identity) {

    /**
     * Starts true so the spinner and number field are enabled on first show. Cleared on send and
     * after a successful send, and set again on a send error or 30 seconds into the countdown.
     */
    private var isInputNumberActive = true
    /**
     * Guards the one-time unlock in onTick so it fires at most once per countdown run;
     * setTimerReset clears it before each new run.
     */
    private var isResendUnlocked = false
    /**
     * Drives both the enabled state and the active or inactive theme styling of the send button in
     * refresh.
     */
    private var isSendActive = false
    /**
     * Mirrors whether the code field has text; refresh copies it into the base class's isActive.
     */
    private var isInputNotEmpty = false

    /**
     * Stays false until setSendError(false) reports a successful send, so no code can be typed
     * before one has been requested.
     */
    private var isInputAuthCodeActive = false

    private var isSendError = false
    /**
     * When null while isSendError is set, refresh falls back to a generic string resource.
     */
    private var sendErrorMessage: String? = null

    private var isVerifyError = false
    private var verifyErrorMessage: String? = null

    private var countDownTimer: CountDownTimer? = null
    /**
     * Holds an "mm:ss" countdown, the expiry text or an empty string; refresh hides the time view
     * when it is blank.
     */
    private var timeTick: String = ""

    private var spinner: Spinner? = null
    private var inputNewPhoneNumber: EditText? = null
    private var send: TextView? = null
    private var timeLimit: TextView? = null
    private var authCodeInput: EditText? = null

    private var errorMessage1: TextView? = null
    private var errorMessage2: TextView? = null

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // set options to spinner
        spinner = activity.findViewById<Spinner>(AppResources.id.hive_device_management_phone_code_spinner).apply {
            adapter = ArrayAdapter.createFromResource(
                activity,
                AppResources.array.phone_code_array,
                AppResources.layout.hive_device_management_a3_spinner_item
            )
            setSelection(0)
        }

        inputNewPhoneNumber = activity.findViewById<EditText>(AppResources.id.hive_device_management_button_input_1)
            .apply {
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        val isActive = !s.isNullOrBlank()
                        // Edits are ignored while the number field is locked, so typing cannot
                        // re-enable sending after a request. The refresh happens only when the
                        // state actually flips.
                        if (isInputNumberActive && isSendActive != isActive) {
                            isSendActive = isActive
                            refresh()
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }
                })
            }

        errorMessage1 = activity.findViewById<TextView>(AppResources.id.hive_device_management_error_message_1)
            .also {
                it.visibility = View.GONE
            }

        send =
            activity.findViewById<TextView>(AppResources.id.hive_device_management_send_verification_code_button)
                .apply {
                    setTouchEffect(
                        onClickListener = {
                            Logger.d("[DeviceManagement] ${tag} - sendButton()")
                            onSend()
                        }
                    )
                }

        timeLimit = activity.findViewById<TextView>(AppResources.id.hive_device_management_time_limit).apply {
            text = timeTick
        }

        authCodeInput =
            activity.findViewById<EditText>(AppResources.id.hive_device_management_button_input_2).apply {
                this.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        val isActive = !s.isNullOrBlank()
                        // Whether the code field has text drives the base class's active state
                        // through isActive in refresh.
                        if (isInputNotEmpty != isActive) {
                            isInputNotEmpty = isActive
                            refresh()
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }
                })
            }

        errorMessage2 = activity.findViewById<TextView>(AppResources.id.hive_device_management_error_message_2)
            .also {
                it.visibility = View.GONE
            }

        // Created at most once per instance, so a repeated onCreate reuses the same timer. It is
        // only started later, by setTimerReset.
        if (countDownTimer == null) {
            // Runs for 180000 ms in total and ticks every 1000 ms, which is a three-minute
            // countdown.
            countDownTimer = object : CountDownTimer(180000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // For example, 125000 ms left gives 125 s, so minutes is 2 and seconds is 5,
                    // shown as "02:05". Values above 9 are not padded.
                    val minutes = (millisUntilFinished / 1000) / 60
                    val seconds = (millisUntilFinished / 1000) % 60
                    val m = if (minutes > 9) minutes else "0$minutes"
                    val s = if (seconds > 9) seconds else "0$seconds"
                    val timer = "$m:$s"
                    timeTick = timer
                    launchActivity?.runOnUiThread {
                        timeLimit?.apply {
                            text = timeTick
                        }
                    }

                    // 3분중 30초가 지난 시점
                    if (millisUntilFinished / 1000 < 150 && !isResendUnlocked) {
                        // Once fewer than 150 seconds remain (30 seconds into the 3 minutes), the
                        // number field is unlocked again once and the send button follows its text
                        // so a new code can be requested.
                        isResendUnlocked = true
                        isInputNumberActive = true
                        // The send button follows the current text, so a blank number field keeps
                        // it disabled even after the unlock.
                        isSendActive = !inputNewPhoneNumber?.text.isNullOrBlank()
                    }

                    // Refreshing on every tick applies the countdown text and any unlock made just
                    // above.
                    refresh()
                }

                override fun onFinish() {
                    launchActivity?.let { activity ->
                        activity.runOnUiThread {
                            // On expiry the countdown text is replaced by a string resource and a
                            // verify error is shown with another resource message.
                            timeTick = activity.getText(AppResources.string.hive_device_management_122).toString()
                            timeLimit?.apply {
                                text = timeTick
                            }

                            setVerifyError(
                                true,
                                activity.getText(AppResources.string.hive_device_management_147).toString()
                            )
                        }
                    }
                }
            }
        }

        refresh()
    }

    override fun refresh() {
        // Returns early when the screen is not showing. Flags set meanwhile are still applied by
        // the next refresh after showing.
        if (isShowing.not()) {
            Logger.d("[${tag}] refresh, is not showing")
            return
        }

        // All view updates are marshalled onto the UI thread, because timer callbacks and setter
        // calls may arrive here from elsewhere.
        launchActivity?.let { activity ->
            activity.runOnUiThread {
                val inputActive = isInputNumberActive
                spinner?.isEnabled = inputActive
                inputNewPhoneNumber?.isEnabled = inputActive

                if (isSendActive) {
                    send?.isEnabled = true

                    // The theme attribute resolves to a resource id used as a drawable for the
                    // background. The font attribute below resolves to a color id.
                    val buttonActiveColor = TypedValue().also {
                        activity.theme.resolveAttribute(
                            AppResources.attr.hiveDeviceManagementButtonActive,
                            it,
                            true
                        )
                    }
                    val buttonDrawable = ContextCompat.getDrawable(activity, buttonActiveColor.resourceId)
                    send?.background = buttonDrawable

                    val fontColorActive = TypedValue().also {
                        activity.theme.resolveAttribute(
                            AppResources.attr.hiveDeviceManagementFontColorActive,
                            it,
                            true
                        )
                    }
                    val fontColor = ContextCompat.getColor(activity, fontColorActive.resourceId)
                    send?.setTextColor(fontColor)
                } else {
                    val buttonInactiveColor = TypedValue().also {
                        activity.theme.resolveAttribute(
                            AppResources.attr.hiveDeviceManagementButtonInActive,
                            it,
                            true
                        )
                    }
                    val buttonDrawable = ContextCompat.getDrawable(activity, buttonInactiveColor.resourceId)
                    send?.background = buttonDrawable

                    val fontColorInactive = TypedValue().also {
                        activity.theme.resolveAttribute(
                            AppResources.attr.hiveDeviceManagementFontColorInActive,
                            it,
                            true
                        )
                    }
                    val fontColor = ContextCompat.getColor(activity, fontColorInactive.resourceId)
                    send?.setTextColor(fontColor)
                    // Disabled only after restyling, so the button looks inactive as well as
                    // ignoring touches.
                    send?.isEnabled = false
                }

                if (isSendError) {
                    errorMessage1?.apply {
                        text = sendErrorMessage
                            ?: launchActivity?.getString(AppResources.string.hive_device_management_130)
                        visibility = View.VISIBLE
                    }
                } else {
                    errorMessage1?.visibility = View.GONE
                }

                timeLimit?.text = timeTick
                // A blank tick, set by setTimerCancel or the initial value, hides the countdown
                // view entirely.
                if (timeTick.isBlank()) {
                    timeLimit?.visibility = View.GONE
                } else {
                    timeLimit?.visibility = View.VISIBLE
                }
                authCodeInput?.isEnabled = isInputAuthCodeActive

                if (isVerifyError) {
                    errorMessage2?.apply {
                        text = verifyErrorMessage
                            ?: launchActivity?.getString(AppResources.string.hive_device_management_130)
                        visibility = View.VISIBLE
                    }
                } else {
                    errorMessage2?.visibility = View.GONE
                }

                // The base class's active flag follows whether the code field has text, and it is
                // then handed to the base refresh.
                isActive = isInputNotEmpty

                super.refresh()
            }
        }
    }

    /**
     * The caller reports the result of a send. On an error the countdown is stopped and cleared,
     * and the number field and send button are re-enabled for a retry. On success the countdown
     * restarts from three minutes, the number field is locked and the code field is enabled.
     */
    fun setSendError(isError: Boolean, message: String? = null) {
        if (isError) {
            // setTimerCancel posts its work to the UI thread, so its own refresh may run after the
            // one at the end of this method.
            setTimerCancel()
            isInputNumberActive = true
            isSendActive = true
        } else {
            setTimerReset()
            isInputNumberActive = false
            isSendActive = false
            isInputAuthCodeActive = true
        }

        isSendError = isError
        sendErrorMessage = message
        refresh()
    }

    /**
     * Records the verification result for refresh to display. It is called after onActive and also
     * by onFinish when the countdown expires.
     */
    fun setVerifyError(isError: Boolean, message: String? = null) {
        isVerifyError = isError
        verifyErrorMessage = message

        refresh()
    }

    /**
     * This typed overload is the only way to display the screen; onSend later casts the stored
     * listener back to OnVerifyIdentityListener.
     */
    fun show(listener: OnVerifyIdentityListener) {
        super.show(listener)
    }

    /**
     * The override is empty, so a show call with a generic listener never displays this screen.
     */
    override fun show(listener: OnBaseButtonListener?) {
        // ignored; only show(OnVerifyIdentityListener) displays this screen
    }

    private fun onSend() {
        val phoneCode = spinner?.selectedItem.toString()
        val phoneNumber = inputNewPhoneNumber?.text.toString()

        // The listener reads the values under the keys "phoneCode" and "phoneNumber".
        val data = Bundle().apply {
            putString("phoneCode", phoneCode)
            putString("phoneNumber", phoneNumber)
        }

        // The number field and send button are locked before the listener is called, so a second
        // tap cannot send again while a request is pending. The previous send error is cleared.
        isInputNumberActive = false
        isSendActive = false
        isSendError = false

        refresh()

        // Posting defers the listener call until after the current click handling, so the locked
        // state set above is already queued for display.
        Handler(Looper.getMainLooper()).post {
            (listener as? OnVerifyIdentityListener)?.onSend(data)
        }
    }

    override fun finish() {
        // Cancelling stops ticks from updating views and calling refresh after the screen
        // finishes.
        countDownTimer?.cancel()
        super.finish()
    }

    /**
     * Runs when the base class's active button fires; it passes the typed code under the key
     * "code".
     */
    override fun onActive() {
        val input = authCodeInput?.text.toString()
        val data = Bundle().apply {
            putString("code", input)
        }

        // Clears the previous verify error, so a failed result reported again is shown fresh.
        isVerifyError = false

        refresh()

        Handler(Looper.getMainLooper()).post {
            listener?.onActive(data)
        }
    }

    private fun setTimerCancel() {
        launchActivity?.runOnUiThread {
            countDownTimer?.cancel()
            // An empty tick makes refresh keep the countdown view hidden.
            timeTick = ""
            timeLimit?.visibility = View.GONE

            refresh()
        }
    }

    private fun setTimerReset() {
        launchActivity?.runOnUiThread {
            // Cancelling first and then starting restarts the countdown from the full three
            // minutes.
            countDownTimer?.cancel()
            countDownTimer?.start()
            // Re-arms the 30-second unlock for this new countdown run.
            isResendUnlocked = false
            timeLimit?.apply {
                visibility = View.VISIBLE
            }

            // Clearing the code field fires its watcher, which resets isInputNotEmpty and so the
            // base class's active state.
            authCodeInput?.setText("")

            isVerifyError = false

            refresh()
        }
    }
}
