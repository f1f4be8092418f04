/*
 * Second change-mobile-phone screen: the user types a code for the shown number while a
 * three-minute countdown runs. The countdown controls the resend link and ends in an error state.
 * Typing toggles the base isActive flag, and onActive clears the error and posts the code to the
 * listener. setError, setVerifyError, setTimerReset and the timer all write the shared isError and
 * message fields, then call refresh, which redraws the error line on the UI thread.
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
import com.galvivo.devicemanagement.R as AppResources
import com.galvivo.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.devicemanagement.ui.model.OnChangeMobilePhoneNo2Listener
import com.galvivo.ui.effect.setVisibleEffect

class C11_ChangeMobilePhoneNo2Ui(parentActivity: Activity, private val hiddenPhoneNumberText: String, private val hideCustomerSupport: Boolean)
    : A0_BaseDeviceManagementUi(parentActivity, AppResources.layout.hive_device_management_c11_change_mobile_phone_no_2) {

    private var resend: TextView? = null
    /**
     * Runs on the UI thread because timer callbacks and taps call it. It enables or disables the
     * resend link and takes its color from the active or inactive theme attribute. It does nothing
     * while launchActivity is null.
     */
    private fun resendActive(active: Boolean){
        launchActivity?.also {
            it.runOnUiThread {
                resend?.also { it2 -> it2.isEnabled = active }
                val value = TypedValue()
                it.theme.resolveAttribute(if(active) AppResources.attr.hiveDeviceManagementActiveResendFontColor else AppResources.attr.hiveDeviceManagementInActiveResendFontColor, value, true)
                resend?.setTextColor(ContextCompat.getColor(it, value.resourceId))
            }
        }
    }

    private var customerSupport: TextView? = null

    private var countDownTimer: CountDownTimer? = null
    private var timeLimit: TextView? = null
    /**
     * Last formatted countdown text, kept so onCreate can show it again; it stays empty until the
     * first tick.
     */
    private var timeTick = ""
    private var message: String? = null
    /**
     * Read by refresh to decide whether the error line is visible; a non-null message replaces the
     * default error text.
     */
    private var isError = false

    /**
     * If an error was already showing, resend is turned back on before the new state is stored; on
     * a first error the resend state is left as it is.
     */
    fun setError(isError: Boolean, message: String? = null) {
        if(this.isError)
            resendActive(true)
        this.isError = isError
        this.message = message
        this.refresh()
    }

    /**
     * Same state change as setError, but it never touches the resend link.
     */
    fun setVerifyError(isError: Boolean, message: String? = null) {
        this.isError = isError
        this.message = message
        this.refresh()
    }

    /**
     * cancel followed by start restarts the same timer from the full 180 seconds. Clearing the
     * input fires afterTextChanged, which turns isActive off. message is kept, but refresh hides
     * the error line.
     */
    fun setTimerReset() {
        launchActivity?.also {
            it.runOnUiThread {
                countDownTimer?.cancel()
                countDownTimer?.start()
                inputButton?.setText("")
                isError = false
                this.refresh()
            }
        }
    }

    /**
     * Cancelled first so that no tick or onFinish runs against the closed screen.
     */
    override fun finish() {
        countDownTimer?.cancel()
        super.finish()
    }

    private var phoneNumber: TextView? = null
    private var inputButton: EditText? = null
    private var errorMessage: TextView? = null

    /**
     * Empty so that only an OnChangeMobilePhoneNo2Listener can be registered, through the overload
     * below.
     */
    override fun show(listener: OnBaseButtonListener?) {}
    fun show(listener: OnChangeMobilePhoneNo2Listener) { super.show(listener)  }

    override fun onActive() {
        val value = inputButton?.text
        val extras = Bundle().also { it.putString("code", "$value") }

        // Clears any shown error before the code is sent, so the next result starts from a clean
        // state.
        isError = false
        this.refresh()

        val handler = Handler(Looper.getMainLooper())
        handler.post { listener?.also { it.onActive(extras) } }
    }

    fun onContactCustomerSupport(){
        val handler = Handler(Looper.getMainLooper())
        // The type check guards the cast to the screen-specific listener.
        handler.post { listener?.takeIf { it is OnChangeMobilePhoneNo2Listener }?.also { (it as OnChangeMobilePhoneNo2Listener).onContactCustomerSupport() } }
    }

    fun onResend() {
        val handler = Handler(Looper.getMainLooper())
        handler.post { listener?.takeIf { it is OnChangeMobilePhoneNo2Listener }?.also { (it as OnChangeMobilePhoneNo2Listener).onResend() } }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        activity.findViewById<TextView>(AppResources.id.hive_device_management_phone_number).also {
            phoneNumber = it
            it.text = hiddenPhoneNumberText
        }

        activity.findViewById<TextView>(AppResources.id.hive_device_management_time_limit).also {
            timeLimit = it
            it.text = timeTick
        }


        activity.findViewById<EditText>(AppResources.id.hive_device_management_button_input).also {
            it.addTextChangedListener(object  : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Whitespace alone counts as empty, and refresh runs only when the active
                    // state flips, not on every keystroke.
                    val active = s != null && !s.isBlank()

                    if(isActive != active){
                        isActive = active
                        refresh()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            inputButton = it
        }

        activity.findViewById<TextView>(AppResources.id.hive_device_management_btn_resend).also {
            resend = it
            // The tap disables resend at once; the next tick sets it again from the remaining
            // time, and onFinish or setError can also turn it back on.
            it.setVisibleEffect(1.0f, 0.8f) { _ -> Logger.d("[DeviceManagement] ${it.tag} - resend()"); resendActive(false); onResend() }
        }

        activity.findViewById<TextView>(AppResources.id.hive_device_management_error_message).also {
            // Hidden from the start; only refresh shows it, when isError is set.
            it.visibility = View.GONE
            errorMessage = it
        }

        activity.findViewById<TextView>(AppResources.id.hive_device_management_contact_customer_support).also {
            customerSupport = it
            it.setVisibleEffect(1.0f, 0.8f) { _ -> Logger.d("[DeviceManagement] ${it.tag} - customerSupport"); onContactCustomerSupport() }
            it.visibility = if(hideCustomerSupport) View.GONE else View.VISIBLE
        }

        // Three-minute countdown; resend becomes available once less than 150 seconds remain
        if(countDownTimer == null){
            // Created only once per instance, so a repeated onCreate keeps the running timer
            // instead of starting a second one.
            countDownTimer = object: CountDownTimer(180 * 1000, 1000){
                override fun onTick(millisUntilFinished: Long) {
                    val second = (millisUntilFinished / 1000) % 60
                    val minute = (millisUntilFinished / 1000) / 60

                    // Single digits get a leading zero; for a 180-second timer the minute never
                    // exceeds 3.
                    timeTick = "${if(minute > 9) "$minute" else "0$minute"}:${if(second > 9) "$second" else "0$second"}"
                    launchActivity?.also {
                        it.runOnUiThread { timeLimit?.text = timeTick }
                    }

                    // The seconds are truncated, so 150999 ms gives 150 and resend stays off,
                    // while 149999 ms gives 149 and turns it on, about 30 seconds after the start.
                    resendActive(millisUntilFinished / 1000 < 150)
                }
                override fun onFinish() {
                    launchActivity?.also {
                        it.runOnUiThread {
                            // Once time runs out, the clock is replaced by a fixed string
                            // resource.
                            timeTick = it.getText(AppResources.string.hive_device_management_122).toString()
                            timeLimit?.text = timeTick
                            resendActive(true)
                            // Marks the screen as errored with a fixed string, which refresh shows
                            // instead of the default message.
                            setError(true, "${it.getText(AppResources.string.hive_device_management_147)}")
                        }
                    }
                }
            }.also { it.start() }
        }

        this.refresh()
    }

    /**
     * Redraws only while the screen is showing; otherwise it just logs.
     */
    override fun refresh() {
        super.refresh()

        if(isShowing) {
            launchActivity?.also {
                it.runOnUiThread {
                    // When message is null, it falls back to a default string resource that is
                    // read again on each refresh.
                    errorMessage?.also { it2 -> it2.text = message ?: launchActivity?.getString(AppResources.string.hive_device_management_120) }
                    if(isError)
                        errorMessage?.visibility = View.VISIBLE
                    else
                        errorMessage?.visibility = View.GONE
                }
            }
        }
        else
            Logger.d("[${tag}] refresh, is not showing")
    }
}
