/*
 * Drives a screen for changing a mobile phone number: the user picks a country code, enters a new
 * number, sends for a verification code, then types the code and ticks a checkbox. Clicks, text
 * watchers and timer ticks only change boolean flags and call refresh, which reapplies every flag
 * to the views on the UI thread. onSend passes the number to the listener, and the host answers
 * through setSendError, which either reopens the number field or starts a three-minute countdown
 * and unlocks the code field. onActive passes the typed code on, and the host, or the countdown
 * running out, reports the result through setChangeError.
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

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.galvivo.core.Logger
import com.galvivo.devicemanagement.R as AppResources
import com.galvivo.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.devicemanagement.ui.model.OnChangeMobilePhoneNo3Listener
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.effect.setVisibleEffect

/**
 * The constructor text is shown as-is in the read-only phone number view. Views are looked up in
 * onCreate, so every view field stays null until then, and each use goes through a safe call.
 */
internal class C12_ChangeMobilePhoneNo3Ui(parentActivity: Activity, private val hiddenPhoneNumberText: String) : A0_BaseDeviceManagementUi(parentActivity, AppResources.layout.hive_device_management_c12_change_mobile_phone_no_3) {

    private var spinner: Spinner? = null
    private var hiddenPhoneNumber: TextView? = null
    private var inputNewPhoneNumber: EditText? = null
    private var timeLimit: TextView? = null
    private var send: TextView? = null
    private var authCodeInput: EditText? = null
    private var errorMessage1: TextView? = null
    private var errorMessage2: TextView? = null
    private var checkLayout: ConstraintLayout? = null
    private var checkButton: AppCompatImageView? = null
    private var checkText: TextView? = null
    private var moreButton: AppCompatImageView? = null
    private var countDownTimer: CountDownTimer? = null

    /**
     * isInputNotEmpty and isChecked are only combined in refresh. isActive is true only when both
     * are true.
     */
    private var isInputNotEmpty: Boolean = false
    private var isChecked: Boolean = false

    /**
     * isInputAuthCodeActive is set to true only in setSendError(false). Nothing in this class sets
     * it back to false.
     */
    private var isInputAuthCodeActive: Boolean = false
    private var isSendActive: Boolean = false
    private var isChangeError: Boolean = false
    private var isSendError: Boolean = false
    private var changeErrorMessage: String? = null
    private var sendErrorMessage: String? = null

    /**
     * Starts true, so the number field and spinner are editable when the screen opens. onSend
     * clears it. setSendError(true), or the one-time unlock in onTick, sets it again.
     */
    private var isInputNumberActive: Boolean = true
    /**
     * Makes the unlock in onTick happen once per countdown run. setTimerReset clears it for the
     * next run.
     */
    private var isResendUnlocked: Boolean = false
    /**
     * Holds the "mm:ss" text, or the expiry text. While it is blank, refresh hides the time label.
     */
    private var timeTick: String = ""

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        // 전화번호 정보
        hiddenPhoneNumber = activity.findViewById<TextView>(AppResources.id.hive_device_management_non_editable).apply {
            text = hiddenPhoneNumberText
        }

        // 전화번호 스피너
        spinner = activity.findViewById<Spinner>(AppResources.id.hive_device_management_phone_code_spinner).apply {
            adapter = ArrayAdapter.createFromResource(
                activity, AppResources.array.phone_code_array, AppResources.layout.hive_device_management_a3_spinner_item
            )
            // Index 0 preselects the first entry of phone_code_array.
            setSelection(0)
        }

        // 전화번호 입력
        inputNewPhoneNumber = activity.findViewById<EditText>(AppResources.id.hive_device_management_button_input_1).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(sequence: Editable?) {
                    val isActive = sequence != null && sequence.isNotBlank()
                    // The send button follows the number text only while the number field is open.
                    // This keeps typing from re-enabling send while a request is pending. refresh
                    // runs only when the state actually changes.
                    if (isInputNumberActive && isSendActive != isActive) {
                        isSendActive = isActive
                        refresh()
                    }
                }
            })
        }

        // 전화번호 입력 에러
        errorMessage1 = activity.findViewById<TextView>(AppResources.id.hive_device_management_error_message_1).apply {
            visibility = View.GONE
        }

        // 인증번호 전송
        send = activity.findViewById<TextView>(AppResources.id.hive_device_management_send_verification_code_button).apply {
            setTouchEffect {
                Logger.d("[DeviceManagement] $tag - sendButton()")
                onSend()
            }
        }

        // 제한 시간
        timeLimit = activity.findViewById<TextView>(AppResources.id.hive_device_management_time_limit).apply {
            text = timeTick
        }

        // 인증번호 입력
        authCodeInput = activity.findViewById<EditText>(AppResources.id.hive_device_management_button_input_2).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(sequence: Editable?) {
                    val isActive = sequence != null && sequence.isNotBlank()
                    // refresh runs only when the code field switches between blank and non-blank,
                    // not on every keystroke.
                    if (isInputNotEmpty != isActive) {
                        isInputNotEmpty = isActive
                        refresh()
                    }
                }
            })
        }

        // 인증번호 에러
        errorMessage2 = activity.findViewById<TextView>(AppResources.id.hive_device_management_error_message_2).apply {
            visibility = View.GONE
        }

        // 체크 버튼
        checkLayout = activity.findViewById<ConstraintLayout>(AppResources.id.hive_device_management_check_layout).apply {
            // The layout, the icon and the caption each flip the same isChecked flag, so a single
            // tap on any one of them toggles the checkbox.
            setOnClickListener {
                Logger.d("[DeviceManagement] $tag - checkButton()")
                isChecked = !isChecked
                refresh()
            }
        }
        checkButton = activity.findViewById<AppCompatImageView>(AppResources.id.hive_device_management_btn_check).apply {
            setTouchEffect {
                Logger.d("[DeviceManagement] $tag - checkButton()")
                isChecked = !isChecked
                refresh()
            }
        }
        checkText = activity.findViewById<TextView>(AppResources.id.hive_device_management_sub_title).apply {
            setVisibleEffect(1.0f, 0.8f) {
                Logger.d("[DeviceManagement] $tag - checkText()")
                isChecked = !isChecked
                refresh()
            }
        }

        // 더보기 아이콘
        moreButton = activity.findViewById<AppCompatImageView>(AppResources.id.hive_device_management_btn_more).apply {
            setTouchEffect {
                Logger.d("[DeviceManagement] $tag - moreButton()")
                onMore()
            }
        }

        // The timer is created only if none exists yet, and it is not started here. Only
        // setTimerReset starts it, after a send succeeds.
        if (countDownTimer == null) {
            // Runs 180000 ms in total and calls onTick about once every 1000 ms.
            countDownTimer = object : CountDownTimer(180 * 1000L, 1000L) { // 180(3분), 1(1초)
                override fun onTick(tick: Long) {
                    // Example: a tick of 125000 ms gives 125 s, so minute 2 and second 5. The
                    // builder pads each part below 10, giving "02:05".
                    val minute = (tick / 1000) / 60
                    val second = (tick / 1000) % 60

                    timeTick = StringBuilder().apply {
                        if (minute > 9) append(minute) else append("0").append(minute)
                        append(":")
                        if (second > 9) append(second) else append("0").append(second)
                    }.toString()
                    // The label is written on the UI thread. If launchActivity is null, only
                    // timeTick changes, and the next refresh shows it.
                    val activity1 = launchActivity
                    activity1?.runOnUiThread {
                        timeLimit?.text = timeTick
                    }
                    // Once fewer than 150 seconds remain, which is 30 seconds after the start, the
                    // number field is enabled again once, and the send button too if a number is
                    // entered, so a new code can be requested. For example, a tick of 149999 ms
                    // gives 149, which is below 150.
                    if (tick / 1000 < 150 && !isResendUnlocked) {
                        isResendUnlocked = true
                        isInputNumberActive = true
                        isSendActive = inputNewPhoneNumber?.text?.isNotBlank() == true
                    }
                    refresh()
                }

                // When time runs out, the label text is replaced by string 122 and a change error
                // with string 147 is raised. timeTick is then non-blank, so the label stays
                // visible.
                override fun onFinish() {
                    val activity1 = launchActivity
                    activity1?.runOnUiThread {
                        timeTick = activity1.getText(AppResources.string.hive_device_management_122).toString()
                        timeLimit?.text = timeTick
                        setChangeError(true, activity1.getText(AppResources.string.hive_device_management_147).toString())
                    }
                }
            }
        }
        refresh()
    }

    override fun refresh() {
        // When the screen is not showing, nothing is applied. The flags are kept, so the next
        // refresh while showing catches up.
        if (isShowing) {
            val activity: Activity = launchActivity ?: return

            // All view writes happen here on the UI thread, because refresh is also reached from
            // timer callbacks and from calls made by the host.
            activity.runOnUiThread {
                // 전화번호 스피너, 에디트 텍스트
                spinner?.isEnabled = isInputNumberActive
                inputNewPhoneNumber?.isEnabled = isInputNumberActive

                // 전송 버튼
                if (isSendActive) {
                    // 사용 가능
                    send?.isEnabled = true
                    // 라운딩 컬러
                    val roundingStyle: TypedValue = TypedValue()
                    activity.theme.resolveAttribute(AppResources.attr.hiveDeviceManagementButtonActive, roundingStyle, true)
                    send?.background = ContextCompat.getDrawable(activity, roundingStyle.resourceId)
                    // 폰트 컬러
                    val fontColorStyle: TypedValue = TypedValue()
                    activity.theme.resolveAttribute(AppResources.attr.hiveDeviceManagementFontColorActive, fontColorStyle, true)
                    send?.setTextColor(ContextCompat.getColor(activity, fontColorStyle.resourceId))
                } else {
                    // 사용 불가
                    // 라운딩 컬러
                    val roundingStyle: TypedValue = TypedValue()
                    activity.theme.resolveAttribute(AppResources.attr.hiveDeviceManagementButtonInActive, roundingStyle, true)
                    send?.background = ContextCompat.getDrawable(activity, roundingStyle.resourceId)
                    // 폰트 컬러
                    val fontColorStyle: TypedValue = TypedValue()
                    activity.theme.resolveAttribute(AppResources.attr.hiveDeviceManagementFontColorInActive, fontColorStyle, true)
                    send?.setTextColor(ContextCompat.getColor(activity, fontColorStyle.resourceId))

                    send?.isEnabled = false
                }

                if (isSendError) {
                    // If the host gave no message, string 130 is shown instead.
                    errorMessage1?.text = sendErrorMessage ?: launchActivity?.getString(AppResources.string.hive_device_management_130)
                    errorMessage1?.visibility = View.VISIBLE
                } else {
                    errorMessage1?.visibility = View.GONE
                }

                timeLimit?.text = timeTick
                // timeTick is blank before the first successful send and after setTimerCancel, so
                // the label is hidden in both cases.
                if (timeTick.isBlank()) {
                    timeLimit?.visibility = View.GONE
                } else {
                    timeLimit?.visibility = View.VISIBLE
                }

                authCodeInput?.isEnabled = isInputAuthCodeActive

                if (isChangeError) {
                    errorMessage2?.text = changeErrorMessage ?: launchActivity?.getString(AppResources.string.hive_device_management_130)
                    errorMessage2?.visibility = View.VISIBLE
                } else {
                    errorMessage2?.visibility = View.GONE
                }

                if (isChecked) {
                    // 체크 아이콘
                    val checkStyle: TypedValue = TypedValue()
                    activity.theme.resolveAttribute(AppResources.attr.hiveDeviceManagementButtonCheckOn, checkStyle, true)
                    checkButton?.setImageDrawable(ContextCompat.getDrawable(activity, checkStyle.resourceId))
                } else {
                    // 체크 아이콘
                    val checkStyle: TypedValue = TypedValue()
                    activity.theme.resolveAttribute(AppResources.attr.hiveDeviceManagementButtonCheckOff, checkStyle, true)
                    checkButton?.setImageDrawable(ContextCompat.getDrawable(activity, checkStyle.resourceId))
                }

                // Example: a typed code with the box unchecked gives false. isActive is set before
                // super.refresh so the base refresh sees the current value.
                isActive = isInputNotEmpty && isChecked

                super.refresh()
            }
        } else {
            Logger.d("[${tag}] refresh, is not showing")
        }
    }

    /**
     * The typed show is the only way in from outside. The base-type override below ignores its
     * argument, so this screen is shown only with an OnChangeMobilePhoneNo3Listener.
     */
    fun show(listener: OnChangeMobilePhoneNo3Listener) {
        super.show(listener)
    }
    override fun show(listener: OnBaseButtonListener?) {
        // Inaccessible
    }

    /**
     * The timer is cancelled before the base finish, so no tick or onFinish updates views after
     * the screen closes.
     */
    override fun finish() {
        countDownTimer?.cancel()
        super.finish()
    }

    override fun onActive() {
        // 인증번호
        val code = authCodeInput?.text.toString()

        val bundle = Bundle()
        bundle.putString("code", code)
        // An earlier change error is hidden before the code goes out.
        isChangeError = false
        refresh()

        // Posting makes the listener run in a later main-thread message, after onActive has
        // returned.
        Handler(Looper.getMainLooper()).post {
            listener?.onActive(bundle)
        }
    }
    /**
     * Stops the countdown and blanks timeTick, so refresh hides the label.
     */
    private fun setTimerCancel() {
        launchActivity?.runOnUiThread {
            countDownTimer?.cancel()
            timeTick = ""
            timeLimit?.visibility = View.GONE
            refresh()
        }
    }
    /**
     * Restarts the countdown from 180 s and re-arms the 30-second unlock. It also clears the code
     * field, which fires its watcher and resets isInputNotEmpty, and drops any old change error.
     */
    private fun setTimerReset() {
        launchActivity?.runOnUiThread {
            countDownTimer?.cancel()
            countDownTimer?.start()
            isResendUnlocked = false
            timeLimit?.visibility = View.VISIBLE
            authCodeInput?.setText("")
            isChangeError = false
            refresh()
        }
    }
    // 변경시 에러
    fun setChangeError(isError: Boolean, message: String? = null) {
        isChangeError = isError
        changeErrorMessage = message
        refresh()
    }
    // 전송시 에러
    fun setSendError(isError: Boolean, message: String? = null) {
        // On error, the countdown stops and the number field and send button reopen for a retry.
        // On success, the countdown restarts, number entry locks and the code field opens. The
        // timer helpers go through runOnUiThread: on the UI thread their refresh runs at once with
        // the old flags, and the refresh at the end of this method then applies the new ones.
        if (isError) {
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
    // 더보기
    private fun onMore() {
        // The property is copied to a local so the type check can smart-cast it.
        val listener = listener
        if (listener is OnChangeMobilePhoneNo3Listener) {
            listener.onMore()
        }
    }
    // 전송
    private fun onSend() {
        // 전화번호 코드
        val phoneCode = spinner?.selectedItem.toString()

        // 신규 전화번호
        val inputPhoneNumber = inputNewPhoneNumber?.text.toString()

        val bundle = Bundle()
        bundle.putString("phoneCode", phoneCode)
        bundle.putString("phoneNumber", inputPhoneNumber)

        // Number entry and send stay locked until the host answers through setSendError. On a
        // later send, the timer's 30-second unlock can also reopen them.
        isInputNumberActive = false
        isSendActive = false
        isSendError = false
        refresh()

        // 사용자의 변경 요청 값 Callback 전달
        Handler(Looper.getMainLooper()).post {
            val listener = listener
            if (listener is OnChangeMobilePhoneNo3Listener) {
                listener.onSend(bundle)
            }
        }
    }
}
