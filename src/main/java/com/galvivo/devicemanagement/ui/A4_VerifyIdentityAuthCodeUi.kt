/*
 * Runs the screen where the user types an authentication code sent to the given phone number. It
 * also shows a three-minute countdown, a resend link and an optional customer-support link.
 * onCreate binds the views and starts one CountDownTimer. Its ticks update the mm:ss label and
 * enable resend after 30 seconds, and its expiry raises an error. Submit, resend and support are
 * passed to the listener through posts to the main looper. Every change to isError or message goes
 * through refresh, which redraws the error label.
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
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galvivo.core.Logger
import com.galvivo.devicemanagement.R
import com.galvivo.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.devicemanagement.ui.model.OnVerifyIdentityAuthCodeListener
import com.galvivo.ui.effect.setVisibleEffect

class A4_VerifyIdentityAuthCodeUi(parentActivity: Activity
                                  , private val phoneNumberText: String
                                  , private val hideCustomerSupport: Boolean):
    A0_BaseDeviceManagementUi(parentActivity
        , R.layout.hive_device_management_a4_verify_identity_auth_code) {

    /**
     * Empty until the first tick, so onCreate shows a blank label; on expiry it is replaced by a
     * string resource.
     */
    private var timeTick: String = ""

    private var errorMessage: TextView? = null
    private var inputButton: EditText? = null
    private var customerSupport: TextView? = null
    private var resend: TextView? = null
    private var phoneNumber: TextView? = null
    private var timeLimit: TextView? = null
    private var isError: Boolean = false
    /**
     * Error text for the label; when null, refresh shows a default string resource instead.
     */
    private var message: String? = null

    /**
     * Created once in onCreate, restarted by setTimerReset and cancelled by finish.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun finish() {
        // Cancelled before closing so no later tick or expiry callback touches the views.
        countDownTimer?.cancel()
        super.finish()
    }

    /**
     * Sends the typed code under the key "code" and clears any shown error before the listener is
     * notified.
     */
    override fun onActive() {
        val code = inputButton?.text.toString()
        val b = Bundle()
        b.putString("code", code)
        isError = false
        refresh()
        Handler(Looper.getMainLooper()).post { listener?.onActive(b) }
    }

    fun onContactCustomerSupport() {
        // Because of the as? cast, a listener of another type is skipped without error.
        Handler(Looper.getMainLooper()).post { (listener as? OnVerifyIdentityAuthCodeListener)?.onContactCustomerSupport() }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        phoneNumber = (activity.findViewById<View>(R.id.hive_device_management_phone_number) as TextView).apply {
            this.text = phoneNumberText
        }

        timeLimit = (activity.findViewById<View>(R.id.hive_device_management_time_limit) as TextView).apply {
            this.text = timeTick
        }

        inputButton = (activity.findViewById<View>(R.id.hive_device_management_button_input) as EditText).apply {
            this.addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // Refreshes only when the text switches between blank and non-blank; typing a
                // second digit leaves isActive true and skips refresh.
                override fun afterTextChanged(s: Editable?) {
                    val active = s != null && !s.isBlank()
                    if (isActive != active) {
                        isActive = active
                        refresh()
                    }
                }
            })
        }

        resend = (activity.findViewById<View>(R.id.hive_device_management_btn_resend) as TextView).apply {
            // Resend is greyed out and disabled before onResend, and stays so until a tick, expiry
            // or error enables it.
            setVisibleEffect(1.0f, 0.8f, onClickListener = {
                Logger.d("[DeviceManagement] ${this.tag} - resend()")
                resendActive(false)
                onResend()
            })
        }

        errorMessage = (activity.findViewById<View>(R.id.hive_device_management_error_message) as TextView).apply {
            visibility = View.GONE
        }

        customerSupport = (activity.findViewById<View>(R.id.hive_device_management_contact_customer_support) as TextView).apply {
            setVisibleEffect(1.0f, 0.8f, onClickListener = {
                Logger.d("[DeviceManagement] ${this.tag} - customerSupport()")
                onContactCustomerSupport()
            })
            visibility = if (hideCustomerSupport) View.GONE else View.VISIBLE
        }

        // Keeps a repeated onCreate from starting a second timer.
        if (countDownTimer == null) {
            countDownTimer = object: CountDownTimer(180000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    val totalSec = millisUntilFinished / 1000
                    val min = totalSec / 60
                    val sec = totalSec % 60
                    // Zero-pads both parts: 125000 ms left gives totalSec 125, min 2, sec 5, and
                    // the label "02:05".
                    timeTick = (if (min > 9) "$min" else "0$min") + ":" + (if (sec > 9) "$sec" else "0$sec")
                    Logger.d("[${tag}] countDownTimer onTick() - $timeTick")

                    launchActivity?.runOnUiThread {
                        this@A4_VerifyIdentityAuthCodeUi.timeLimit?.text = timeTick
                    }
                    // Resend stays disabled for the first 30 seconds: totalSec 179 down to 150
                    // gives false, and 149 or less gives true.
                    resendActive(active = totalSec < 150)
                }

                override fun onFinish() {
                    Logger.d("[${tag}] countDownTimer onFinish()")
                    val activity = launchActivity ?: return
                    activity.runOnUiThread {
                        timeTick = activity.getText(R.string.hive_device_management_122).toString()
                        this@A4_VerifyIdentityAuthCodeUi.timeLimit?.text = timeTick
                        resendActive(true)
                        // Expiry is shown as an error with its own message, after resend has been
                        // enabled.
                        setError(true, activity.getText(R.string.hive_device_management_147).toString())
                    }
                }
            }.apply { start() }
        }
        refresh()
    }

    fun onResend() {
        Handler(Looper.getMainLooper()).post { (listener as? OnVerifyIdentityAuthCodeListener)?.onResend() }
    }

    override fun refresh() {
        super.refresh()
        if (isShowing) {
            launchActivity?.runOnUiThread {
                // A null message falls back to the default error string.
                errorMessage?.text = message ?: launchActivity?.getString(R.string.hive_device_management_120)

                if (isError) errorMessage?.visibility = View.VISIBLE
                else errorMessage?.visibility = View.GONE
            }
        }
        else Logger.d("[${tag}] refresh, is not showing")
    }

    /**
     * Does nothing without an activity. The colour comes from the active or inactive theme
     * attribute, which must resolve to a colour resource.
     */
    private fun resendActive(active: Boolean) {
        launchActivity?.let {
            it.runOnUiThread {
                resend?.isEnabled = active
                val typedValue = TypedValue()
                val theme = it.theme
                theme.resolveAttribute(if (active) R.attr.hiveDeviceManagementActiveResendFontColor else R.attr.hiveDeviceManagementInActiveResendFontColor, typedValue, true)
                val color = ContextCompat.getColor(it, typedValue.resourceId)
                resend?.setTextColor(color)
            }
        }
    }

    fun setError(isError: Boolean, message: String? = null) {
        Logger.w("[${tag}] setError($isError, $message)")
        // Checks the previous flag before it is overwritten, so any call made while an error is
        // showing enables resend.
        if (this.isError) resendActive(true)
        this.isError = isError
        this.message = message
        refresh()
    }

    /**
     * Restarts the countdown, clears the typed code and hides the error. Through the watcher,
     * clearing the code marks the input inactive.
     */
    fun setTimerReset() {
        Logger.d("[${tag}] setTimerReset")
        launchActivity?.runOnUiThread {
            countDownTimer?.cancel()
            // Calling start after cancel runs the same timer again from the full 180000 ms.
            countDownTimer?.start()
            inputButton?.setText("")
            isError = false
            refresh()
        }
    }

    /**
     * Left empty so the screen is only shown through the overload that takes
     * OnVerifyIdentityAuthCodeListener, which the resend and support casts expect.
     */
    override fun show(listener: OnBaseButtonListener?) {}

    fun show(listener: OnVerifyIdentityAuthCodeListener) {
        super.show(listener = listener)
    }

}
