/*
 * Drives a phone-number verification screen: the user enters an 11-character number, requests an
 * SMS, enters a 6-character code and ticks an agreement before the base class's active button is
 * switched on. All widget state lives in private flags. Click handlers, text watchers, the
 * countdown timer and the result callbacks setSmsError, setVerifyError and setCompleteError only
 * change those flags and then call refresh, which repaints every widget from them on the UI
 * thread. Requests go out through the listener passed to show, posted to the main looper after the
 * screen has been locked. Typed text is copied in onClose and put back in the next onCreate.
 */
package com.galvivo.realnameverification.ui

import target.GifImageViewTarget

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.galvivo.core.Logger
import com.galvivo.realnameverification.R
import com.galvivo.realnameverification.databinding.HiveRealNameVerificationB1PhoneNoVerificationBinding
import com.galvivo.realnameverification.ui.model.OnBaseButtonListener
import com.galvivo.realnameverification.ui.model.OnPhoneNoVerificationListener
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.effect.setVisibleEffect

/**
 * The instance keeps its flags across onClose and onCreate, so one screen object can be shown by a
 * recreated activity without losing state.
 */
@SuppressLint("SetTextI18n")
internal class B1_PhoneNoVerificationUi(parentActivity: Activity) :
    BaseRealNameVerificationUi(parentActivity) {
    /**
     * Assigned only in onSetContentView, so every method that touches the views needs that call to
     * have run first.
     */
    private lateinit var binding: HiveRealNameVerificationB1PhoneNoVerificationBinding

    /**
     * Toggled by both the subtitle and the check icon; combined with isVerified, it gates the base
     * class's active button in refresh.
     */
    private var isChecked = false       // 체크 여부
    private var isVerified = false      // 인증 여부

    /**
     * Starts true so the number can be typed at once; onSendSms and onSendVerify set it false, and
     * SMS failure, verification success, the 30-second mark or a failed completion set it back to
     * true.
     */
    private var isInputPhoneNoActive = true      // 휴대폰번호 입력 활성화 여부
    /**
     * True only while the field holds exactly 11 characters, despite the name; a 10- or
     * 12-character entry leaves it false.
     */
    private var isInputPhoneNoNotEmpty = false   // 휴대폰번호가 입력됨

    private var isSendActive = true     // SMS 전송 버튼 활성화 여부
    private var errorMessage1: String? = null  // 에러 메세지1: SMS 에러

    private var countDownTimer: CountDownTimer? = null
    private var isResend = false        // 재전송 유무

    private var isInputVerifyCodeActive = false      // 인증번호 입력 활성화 여부
    /**
     * True only while the code field holds exactly 6 characters.
     */
    private var isInputVerifyCodeNotEmpty = false   // 인증번호가 입력됨

    private var isVerifyActive = false  // 인증번호 버튼 활성화 여부
    private var errorMessage2: String? = null  // 에러 메세지2: 인증 에러

    private var isLoading = false    // 로딩중
    private var over30sec = false    // 30초 경과 여부: 경과 시 인증 실패하면 휴대폰번호 입력창과 SMS 재전송 버튼 활성화

    /**
     * Holds "MM:SS" while counting, a status string after finish or verification, or "" to hide
     * the label.
     */
    private var timeTick = ""   // 에러 메세지3: 타이머

    /**
     * These two keep typed text from onClose until the next onCreate puts it back and clears them.
     */
    private var recentPhoneNo: String? = null
    private var recentCode: String? = null

    /**
     * Reads only the flags and fields, so it can be called any number of times and from any
     * thread; the work is done through runOnUiThread, and nothing is drawn while the screen is not
     * showing.
     */
    override fun refresh() {
        if (isShowing) {
            launchActivity?.let { activity ->
                activity.runOnUiThread {
                    activity.run {
                        // 휴대전화 번호
                        binding.hiveRealNameVerificationButtonInputPhoneNo.isEnabled = isInputPhoneNoActive

                        // Once set, isResend is never cleared in this class, so the send button
                        // keeps its resend label for the life of the object.
                        if (isResend) {
                            binding.hiveRealNameVerificationBtnResend.text = getString(R.string.hive_real_name_verification_388)
                        }

                        // The send button needs a full 11-character number and an unlocked send
                        // state; e.g. typing the 11th digit while isSendActive is true turns it on
                        // and gives it the active text colour.
                        if (isInputPhoneNoNotEmpty && isSendActive) {
                            binding.hiveRealNameVerificationBtnResend.isEnabled = true
                            val typedValue = TypedValue()
                            theme.resolveAttribute(R.attr.btnPagesActive, typedValue, true)
                            val color = ContextCompat.getColor(this, typedValue.resourceId)
                            binding.hiveRealNameVerificationBtnResend.setTextColor(color)
                        } else {
                            val typedValue = TypedValue()
                            theme.resolveAttribute(R.attr.hiveHintTextColor, typedValue, true)
                            val color = ContextCompat.getColor(this, typedValue.resourceId)
                            binding.hiveRealNameVerificationBtnResend.setTextColor(color)
                            binding.hiveRealNameVerificationBtnResend.isEnabled = false
                        }

                        // Blank and null messages are treated the same way: the label is emptied
                        // and removed from the layout.
                        if (!errorMessage1.isNullOrBlank()) {
                            binding.hiveRealNameVerificationErrorMessage1.text = errorMessage1
                            binding.hiveRealNameVerificationErrorMessage1.visibility = View.VISIBLE
                        } else {
                            binding.hiveRealNameVerificationErrorMessage1.text = ""
                            binding.hiveRealNameVerificationErrorMessage1.visibility = View.GONE
                        }

                        // 3) 타이머
                        if (isVerified) {
                            // 인증완료 표시
                            timeTick = getString(R.string.hive_real_name_verification_385)

                            val typedValue = TypedValue()
                            theme.resolveAttribute(R.attr.btnPagesActive, typedValue, true)
                            val color = ContextCompat.getColor(this, typedValue.resourceId)
                            binding.hiveRealNameVerificationTimeLimit.setTextColor(color)
                        } else {
                            // 그 외 모두 오류 표시
                            val typedValue = TypedValue()
                            theme.resolveAttribute(R.attr.hiveFontColorErrorMessage, typedValue, true)
                            val color = ContextCompat.getColor(this, typedValue.resourceId)
                            binding.hiveRealNameVerificationTimeLimit.setTextColor(color)
                        }
                        binding.hiveRealNameVerificationTimeLimit.text = timeTick

                        // The label takes layout space only while timeTick has text;
                        // setTimerCancel empties timeTick, which hides it.
                        if (timeTick.isNotBlank()) {
                            binding.hiveRealNameVerificationTimeLimit.visibility = View.VISIBLE
                        } else {
                            binding.hiveRealNameVerificationTimeLimit.visibility = View.GONE
                        }

                        // 2) 인증번호 입력
                        binding.hiveRealNameVerificationButtonInputVerificationCode.isEnabled = isInputVerifyCodeActive

                        // 3) 인증번호 확인 버튼
                        if (isInputVerifyCodeNotEmpty && isVerifyActive) {
                            binding.hiveRealNameVerificationCodeVerifyButton.isEnabled = true

                            with(TypedValue()) {
                                theme.resolveAttribute(R.attr.hiveRealNameVerificationButtonActive, this, true)
                                val drawable = ContextCompat.getDrawable(this@run, this.resourceId)
                                binding.hiveRealNameVerificationCodeVerifyButton.background = drawable
                            }
                            with(TypedValue()) {
                                theme.resolveAttribute(R.attr.hiveRealNameVerificationFontColorActive, this, true)
                                val color = ContextCompat.getColor(this@run, this.resourceId)
                                binding.hiveRealNameVerificationCodeVerifyButton.setTextColor(color)
                            }
                        } else {
                            with(TypedValue()) {
                                theme.resolveAttribute(R.attr.hiveRealNameVerificationButtonInActive, this, true)
                                val drawable = ContextCompat.getDrawable(this@run, this.resourceId)
                                binding.hiveRealNameVerificationCodeVerifyButton.background = drawable
                            }
                            with(TypedValue()) {
                                theme.resolveAttribute(R.attr.hiveRealNameVerificationFontColorInActive, this, true)
                                val color = ContextCompat.getColor(this@run, this.resourceId)
                                binding.hiveRealNameVerificationCodeVerifyButton.setTextColor(color)
                            }
                            binding.hiveRealNameVerificationCodeVerifyButton.isEnabled = false
                        }

                        // 에러메세지 2
                        if (!errorMessage2.isNullOrBlank()) {
                            binding.hiveRealNameVerificationErrorMessage2.text = errorMessage2
                            binding.hiveRealNameVerificationErrorMessage2.visibility = View.VISIBLE
                        } else {
                            binding.hiveRealNameVerificationErrorMessage2.text = ""
                            binding.hiveRealNameVerificationErrorMessage2.visibility = View.GONE
                        }

                        // 4) 동의부분
                        if (isChecked) {
                            with(TypedValue()) {
                                theme.resolveAttribute(R.attr.hiveRealNameVerificationButtonCheckOn, this, true)
                                val drawable = ContextCompat.getDrawable(this@run, this.resourceId)
                                binding.hiveRealNameVerificationBtnCheck.setImageDrawable(drawable)
                            }
                        } else {
                            with(TypedValue()) {
                                theme.resolveAttribute(R.attr.hiveRealNameVerificationButtonCheckOff, this, true)
                                val drawable = ContextCompat.getDrawable(this@run, this.resourceId)
                                binding.hiveRealNameVerificationBtnCheck.setImageDrawable(drawable)
                            }
                        }

                        // 로딩창 보여주기
                        if (isLoading) {
                            binding.hiveRealNameVerificationLoadingLayout.visibility = View.VISIBLE
                            binding.hiveRealNameVerificationLoading.visibility = View.VISIBLE
                        } else {
                            binding.hiveRealNameVerificationLoading.visibility = View.GONE
                            binding.hiveRealNameVerificationLoadingLayout.visibility = View.GONE
                        }

                        // Called on every refresh, so the base button follows the agreement and
                        // verification flags at all times.
                        setActive(isChecked && isVerified) // 동의 및 인증 여부에 따라 버튼 활성화/비활성화

                        super.refresh()
                    }
                }
            }
        } else {
            Logger.d("[$tag] refresh, is not showing")
        }
    }

    override fun show(listener: OnBaseButtonListener?) {
        // 사용 X
    }

    /**
     * Only this overload hands a listener to the base class; the OnBaseButtonListener overload
     * does nothing, and the private senders cast listener to OnPhoneNoVerificationListener, so
     * with any other listener type the requests are silently skipped.
     */
    fun show(listener: OnPhoneNoVerificationListener?) {
        super.show(listener)
    }

    /**
     * Copies the typed number and code before the base class closes the screen, so the next
     * onCreate can put them back.
     */
    override fun onClose() {
        recentPhoneNo = binding.hiveRealNameVerificationButtonInputPhoneNo.text.toString()
        recentCode = binding.hiveRealNameVerificationButtonInputVerificationCode.text.toString()
        super.onClose()
    }

    override fun onSetContentView(activity: Activity, layoutResId: Int?) {
        binding = HiveRealNameVerificationB1PhoneNoVerificationBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
    }

    /**
     * Wires every handler, then calls refresh once so the widgets match the flags kept from any
     * earlier showing.
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // 고객센터 문의
        binding.hiveRealNameVerificationContactCustomerSupport.setVisibleEffect(1f, 0.8f) {
            Logger.d("[RealNameVerification] $tag - customerSupport")
            onContactCustomerSupport()
        }

        // 휴대전화 번호
        binding.hiveRealNameVerificationButtonInputPhoneNo.run {
            // The text is restored before the watcher below is attached, so it does not fire; the
            // length flags keep the values from the earlier showing.
            if (recentPhoneNo != null) {
                setText(recentPhoneNo)
                recentPhoneNo = null
            }

            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // refresh is called only when the flag changes, not on every keystroke; e.g.
                    // the 10th to the 11th digit turns it true, and adding a 12th turns it false
                    // again.
                    val isInputPhoneNoNotEmpty1 = s != null && !s.isBlank() && s.length == 11
                    if (isInputPhoneNoNotEmpty != isInputPhoneNoNotEmpty1) {
                        isInputPhoneNoNotEmpty = isInputPhoneNoNotEmpty1
                        refresh()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            // Pressing the keyboard action key sends only when the button itself would be enabled,
            // so the same rules apply; returning true consumes the action in every case.
            setOnEditorActionListener { v, actionId, event ->
                Logger.d("[RealNameVerification] ${tag} - onSendSms by Editor Action")
                if (binding.hiveRealNameVerificationBtnResend.isEnabled) {
                    onSendSms()
                }
                true
            }
        }

        // 재전송 버튼
        binding.hiveRealNameVerificationBtnResend.setVisibleEffect(1f, 0.8f) {
            Logger.d("[RealNameVerification] $tag - onSendSms")
            onSendSms()
        }

        // 에러메세지 1
        binding.hiveRealNameVerificationErrorMessage1.visibility = View.GONE

        // 인증번호 입력
        binding.hiveRealNameVerificationButtonInputVerificationCode.run {
            if (recentCode != null) {
                setText(recentCode)
                recentCode = null
            }

            // Same pattern as the phone field, with an exact length of 6.
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val isInputVerifyCodeNotEmpty1 = s != null && !s.isBlank() && s.length == 6
                    if (isInputVerifyCodeNotEmpty != isInputVerifyCodeNotEmpty1) {
                        isInputVerifyCodeNotEmpty = isInputVerifyCodeNotEmpty1
                        refresh()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            setOnEditorActionListener { v, actionId, event ->
                Logger.d("[RealNameVerification] ${tag} - onSendVerify by Editor Action")
                if (binding.hiveRealNameVerificationCodeVerifyButton.isEnabled) {
                    onSendVerify()
                }
                true
            }
        }

        // 인증번호 확인 버튼
        binding.hiveRealNameVerificationCodeVerifyButton.setTouchEffect {
            Logger.d("[RealNameVerification] $tag - onSendVerify")
            onSendVerify()
        }

        // 에러메세지 2
        binding.hiveRealNameVerificationErrorMessage2.visibility = View.GONE

        // 동의하기 클릭 시 버튼 활성/비활성 (1) 버튼 클릭
        binding.hiveRealNameVerificationSubTitle.setOnClickListener {
            Logger.d("[RealNameVerification] $tag - checkButton()")
            isChecked = !isChecked
            refresh()
        }

        // 동의하기 클릭 시 버튼 활성/비활성 (2) 체크 아이콘 클릭
        binding.hiveRealNameVerificationBtnCheck.setTouchEffect {
            Logger.d("[RealNameVerification] $tag - checkButton()")
            isChecked = !isChecked
            refresh()
        }

        // 로딩창 표시
        binding.hiveRealNameVerificationLoading.visibility = View.GONE
        binding.hiveRealNameVerificationLoadingLayout.visibility = View.GONE
        // Loads the animated loading image once per onCreate; the views stay hidden until
        // isLoading is set.
        Glide.with(activity).load(R.drawable.hive_gif_loading).into(GifImageViewTarget(binding.hiveRealNameVerificationLoading))

        // The timer is built once per object and is only started by setTimerReset after a
        // successful SMS.
        if (countDownTimer == null) {
            // Counts down 180 seconds in 1-second ticks.
            countDownTimer = object : CountDownTimer(180 * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Worked example: 149,600 ms left gives 149 s, min 2 and sec 29, so the label
                    // shows "02:29".
                    val allSeconds = millisUntilFinished / 1000
                    val min = allSeconds / 60
                    val sec = allSeconds % 60

                    // Pads single-digit values with a leading zero, so 2 minutes 5 seconds shows
                    // as "02:05".
                    val strMin = if (min > 9) "$min" else "0$min"
                    val strSec = if (sec > 9) "$sec" else "0$sec"
                    timeTick = "$strMin:$strSec"

                    // The 150-second threshold is 30 seconds into the 180-second run; over30sec
                    // makes this fire only once per start.
                    if (allSeconds <= 150L && !over30sec) {
                        // 30초 경과 -> 휴대전화번호 입력칸 & 재전송 버튼 활성화
                        isInputPhoneNoActive = true
                        isSendActive = true
                        isResend = true
                        over30sec = true
                    }
                    refresh()
                }

                override fun onFinish() {
                    // Setting over30sec here as well lets a failed verification after the timer
                    // has finished unlock the phone field.
                    timeTick = launchActivity?.getText(R.string.hive_real_name_verification_394).toString()
                    over30sec = true
                    refresh()
                }
            }
        }

        refresh()
    }

    private fun onContactCustomerSupport() {
        // Posting to the main looper delays the listener call until after the current handler has
        // returned.
        Handler(Looper.getMainLooper()).post {
            (listener as? OnPhoneNoVerificationListener)?.onContactCustomerSupport()
        }
    }

    /**
     * Locks every input and clears both errors and isVerified before asking the listener to send,
     * so a second tap cannot start another request before setSmsError answers.
     */
    private fun onSendSms() {
        isInputPhoneNoActive = false
        isSendActive = false
        errorMessage1 = null
        isInputVerifyCodeActive = false
        isVerifyActive = false

        errorMessage2 = null
        isVerified = false  // SMS 전송 시 인증 초기화

        // The number is read here on the calling thread and captured for the posted call, so later
        // edits to the field do not change what is sent.
        val phoneNo = binding.hiveRealNameVerificationButtonInputPhoneNo.text.toString()

        refresh()

        Handler(Looper.getMainLooper()).post {
            (listener as? OnPhoneNoVerificationListener)?.onSendSms(phoneNo)
        }
    }

    /**
     * Locks everything in the same way while the code is checked; setVerifyError or
     * setCompleteError unlocks it.
     */
    private fun onSendVerify() {
        isInputPhoneNoActive = false
        isSendActive = false
        isInputVerifyCodeActive = false
        isVerifyActive = false

        errorMessage2 = null
        isVerified = false  // 인증 요청 시 인증 초기화

        val verifyNo = binding.hiveRealNameVerificationButtonInputVerificationCode.text.toString()

        refresh()

        Handler(Looper.getMainLooper()).post {
            (listener as? OnPhoneNoVerificationListener)?.onSendVerify(verifyNo)
        }
    }

    /**
     * Both timer helpers go through runOnUiThread, and so does refresh, so when they run off the
     * UI thread their work is queued in call order and the cancel or restart happens before the
     * refresh that follows.
     */
    private fun setTimerCancel() = launchActivity?.runOnUiThread {
        countDownTimer?.cancel()
        timeTick = ""
        over30sec = false
    }

    /**
     * Calling cancel before start makes the countdown begin again from 180 seconds even if it was
     * already running.
     */
    private fun setTimerReset() = launchActivity?.runOnUiThread {
        countDownTimer?.cancel()
        countDownTimer?.start()
        over30sec = false
    }

    /**
     * Despite the name, it reports the result of the SMS request: on success the code step opens
     * and the countdown restarts, on failure the number can be edited and sent again.
     */
    fun setSmsError(isSuccess: Boolean, message: String, errorCode: Int) {
        if (isSuccess) {
            // SMS 전송 성공 - 휴대전화번호 재입력X, 인증번호 입력칸 & 인증번호 확인 버튼 활성화
            // 타이머 Reset
            setTimerReset()

            // 휴대전화번호 입력칸 & 재전송 버튼 - 비활성화
            isInputPhoneNoActive = false
            isSendActive = false
            errorMessage1 = null

            isInputVerifyCodeActive = true
            isVerifyActive = true

            refresh()

            // Focus 인증코드 입력창
            launchActivity?.runOnUiThread(Runnable {
                binding.hiveRealNameVerificationButtonInputVerificationCode.setText("")
                binding.hiveRealNameVerificationButtonInputVerificationCode.requestFocus()
            })
        } else {
            // SMS 전송 실패
            // 타이머 멈춤
            setTimerCancel()

            // 휴대전화 번호 재입력 가능
            isInputPhoneNoActive = true
            isSendActive = true
            isResend = true

            // A non-blank message from the caller is shown as is; otherwise the "%s" in the
            // resource string is replaced by the error code, so errorCode 500 puts "500" in its
            // place.
            errorMessage1 = if (message.isBlank()) launchActivity?.getString(R.string.hive_real_name_verification_393)?.replace("%s", "$errorCode") else message

            // 인증번호 입력칸 비활성화
            isInputVerifyCodeActive = false
            isVerifyActive = false

            refresh()
        }
    }

    /**
     * Success stops the timer and sets isVerified, which, together with the agreement tick,
     * switches on the base button; failure re-opens code entry and shows errorMessage2.
     */
    fun setVerifyError(isSuccess: Boolean, message: String, errorCode: Int) {
        if (isSuccess) {
            // 인증 성공
            // 타이머 멈춤
            setTimerCancel()
            isInputPhoneNoActive = true    // 휴대전화 번호 재입력 가능
            isSendActive = true
            isResend = true

            errorMessage1 = null

            isInputVerifyCodeActive = false    // 인증번호 입력 불가
            isVerifyActive = false

            errorMessage2 = null

            isVerified = true

            // Focus 확인
            launchActivity?.runOnUiThread {
                // Moves focus to the base button that the refresh below can now switch on.
                binding.hiveRealNameVerificationActiveButton.requestFocus()
            }
        } else {
            // 인증 실패
            if (over30sec) {
                isInputPhoneNoActive = true    // 휴대전화 번호 재입력 가능
                isSendActive = true
            }
            isInputVerifyCodeActive = true    // 인증번호 다시 재입력 가능
            isVerifyActive = true

            // Same rule for choosing the message as in setSmsError, but shown in the code-step
            // error label.
            errorMessage2 = if (message.isBlank()) launchActivity?.getString(R.string.hive_real_name_verification_393)?.replace("%s", "$errorCode") else message
        }
        refresh()
    }

    /**
     * Always ends the loading state; on failure it goes back to the number step with the code step
     * locked, and on success only the loading views change.
     */
    fun setCompleteError(isSuccess: Boolean, message: String, errorCode: Int) {
        isLoading = false
        if (!isSuccess) {   // 인증절차완료 실패
            isInputPhoneNoActive = true // 휴대전화번호 수정가능
            isSendActive = true
            isInputVerifyCodeActive = false // 인증번호 수정 불가능
            isVerifyActive = false

            errorMessage2 = if (message.isBlank()) launchActivity?.getString(R.string.hive_real_name_verification_393)?.replace("%s", "$errorCode") else message
        }
        refresh()
    }
}
