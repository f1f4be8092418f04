/*
 * Builds and shows a maintenance or blacklist popup from a MaintenanceModel. When the popup
 * closes, it runs the action chosen by a button press, a cancel or the end of a countdown. The
 * model and the remaining-time LiveData are held in a MaintenanceViewModel scoped to the activity,
 * so onConfigurationChanged can rebuild the dialog from the same state and show it again. Button
 * callbacks only record the action and url fields. The dismiss listener then passes those fields
 * to executeButtonAction, which either notifies the OnDismissListener after resetting auth memory
 * or calls Android.finish.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.startActivityCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.dialog.HivePopupDialog

/**
 * The activity must be an AppCompatActivity. Any exception thrown while setting up is only logged,
 * and dismiss checks whether the dialog was ever created.
 */
class MaintenanceDialog (
    activity: Activity,
    maintenanceModel: MaintenanceModel,
    private val listener: OnDismissListener
){
    /**
     * Assigned at the end of setMaintenanceDialog and replaced each time the dialog is rebuilt.
     */
    private lateinit var maintenanceDialog: AuthMaintenancePopupDialog
    /**
     * Holds the action executed on dismiss. It is reset from the model's action on each build,
     * then overwritten by button clicks, the cancel handler or countdown expiry.
     */
    private var action = MaintenanceActionType.DONE
    /**
     * The URL paired with action, used only when action is OPEN_URL.
     */
    private var url: String? = null
    private lateinit var maintenanceViewModel: MaintenanceViewModel
    /**
     * Keeps the last registered observer so a rebuild can remove it before adding a new one, which
     * avoids duplicate countdown callbacks.
     */
    private var timeObserver: Observer<Int>? = null
    /**
     * Makes sure updateRemainingTime is started only once, even though setMaintenanceDialog runs
     * again after a configuration change.
     */
    private var countdownStarted = false

    /**
     * The numeric order matters, because the cancel handler keeps the largest value: DONE(3)
     * outranks EXIT(2), which outranks OPEN_URL(1) and TIMEOVER(0).
     */
    enum class MaintenanceActionType(val value: Int) {
        UNDEFINED(-1),
        TIMEOVER(0),
        OPEN_URL(1),
        EXIT(2),
        DONE(3);

        companion object {
            /**
             * Maps 0 to 3 to an action type. Both -1 and any other number return null, not
             * UNDEFINED.
             */
            fun findValue(value: Int): MaintenanceActionType? {
                when (value) {
                    0 -> return TIMEOVER
                    1 -> return OPEN_URL
                    2 -> return EXIT
                    3 -> return DONE
                }
                return null
            }
        }

        /**
         * The decimal form of value; for example, EXIT gives "2".
         */
        val stringValue: String
            get() = value.toString()
    }

    /**
     * BLACKLIST turns off the countdown and lets htmlMessage replace the plain message.
     */
    enum class MaintenanceDialogType(val value: Int) {
        UNDEFINED(-1),
        DEFAULT(0),
        BLACKLIST(1);

        companion object {
            /**
             * Maps 0 and 1 to a dialog type. Both -1 and any other number return null.
             */
            fun findValue(value: Int): MaintenanceDialogType? {
                when (value) {
                    0 -> return DEFAULT
                    1 -> return BLACKLIST
                }
                return null
            }
        }

        val stringValue: String
            get() = value.toString()
    }

    /**
     * One of the optional extra buttons. A null action is treated as DONE when the button is
     * clicked.
     */
    class MaintenanceExtraButton(
        var action: MaintenanceActionType?,
        var url: String ,
        var button: String
    )
    /**
     * The dates are put in front of the message only when both are non-blank. When customerButton
     * and customerLink are both non-blank, the notice-button layout is used and exButtons are
     * ignored.
     */
    class MaintenanceModel(
        /**
         * 타이틀
         */
        val title: String,

        /**
         * 메세지
         */
        val message: String,

        val htmlMessage: String ? = null,

        /**
         * 디폴트 버튼 타이틀
         */
        val button: String,

        /**
         * 디폴트 버튼의 동작
         */
        val action: MaintenanceActionType,

        /**
         * 디폴트 버튼의 URL
         */
        val url: String,

        /**
         * 디폴트 버튼의 리메이닝 타임
         */
        val remainingTime: Int,

        /**
         * 공지사항 버튼이 없는 경우 공백처리
         */
        val customerButton: String = "",

        /**
         * 공지사항 버튼을 이용할 경우의 URL
         */
        val customerLink: String = "",

        /**
         * 해당 필드가 존재하는 경우(시작시간과 종료시간이 내려오는 경우에) 메시지의 앞단에 날짜를 붙여줘야 한다.
         */
        val startDate: String? = "",
        val endDate: String? = "",

        val exButtons: List<MaintenanceExtraButton>? = null,

        val dialogType: MaintenanceDialogType = MaintenanceDialogType.UNDEFINED
    )

    /**
     * onDismiss is called only for DONE. onDismissWithButtonAction is called for the other actions
     * when exit events are enabled.
     */
    interface OnDismissListener : DialogInterface.OnDismissListener {
        fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: MaintenanceActionType)
    }

    init {
        try {
            val viewModelFactory = MaintenanceViewModel.Factory(maintenanceModel)
            // The provider is scoped to the activity, so an existing view model, with its running
            // countdown, is reused after recreation; the factory only builds a new one when none
            // exists.
            maintenanceViewModel = ViewModelProvider(activity as AppCompatActivity, viewModelFactory).get(MaintenanceViewModel::class.java)
            setMaintenanceDialog(activity, listener)
        } catch (e: Throwable) {
            LoggerImpl.w("[MaintenanceDialog] init exception: " + e.message)
        }
    }

    fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        // The listener is cleared first so that tearing down the old dialog does not run
        // executeButtonAction.
        maintenanceDialog.setOnDismissListener(null)
        maintenanceDialog.dismiss()
        // Rebuilds from the view model with the listener given to the constructor, then shows the
        // new dialog.
        setMaintenanceDialog(activity, listener)
        show()
    }

    fun dismiss() {
        if (::maintenanceDialog.isInitialized) {
            maintenanceDialog.dismiss()
        }
    }

    fun show() {
        // Posting to the main looper lets callers use this from any thread. The dialog shown is
        // whichever maintenanceDialog is current when the post runs.
        Handler(Looper.getMainLooper()).post { maintenanceDialog.show() }
    }

    private fun executeButtonAction(activity: Activity, actionType: MaintenanceActionType, url: String?, listener: OnDismissListener?) {
        LoggerImpl.w("[MaintenanceDialog] executeButtonAction - actionType : $actionType")

        when (actionType) {
            MaintenanceActionType.TIMEOVER -> {
                // Comparing with true makes a null setting behave like false. When exit events are
                // off, TIMEOVER does nothing here, because the timer observer has already called
                // Android.finish in that case.
                if (ConfigurationImpl.getExitEventEnabled() == true) {
                    if(listener != null) {
                        AuthImpl.memoryReset()
                        AuthV4Impl.memoryReset()
                        listener.onDismissWithButtonAction(maintenanceDialog,MaintenanceActionType.TIMEOVER)
                    }
                }
            }

            MaintenanceActionType.OPEN_URL -> {
                // The URL opens in a new task, and a failure to start the activity is only
                // printed. Whether or not the URL opened, the code then either notifies the
                // listener or finishes.
                if (url != null && !url.isBlank()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivityCatching(intent) { th ->
                        th.printStackTrace()
                    }
                }
                if(ConfigurationImpl.getExitEventEnabled() == true && listener != null) {
                    AuthImpl.memoryReset()
                    AuthV4Impl.memoryReset()
                    listener.onDismissWithButtonAction(maintenanceDialog, MaintenanceActionType.OPEN_URL)
                } else {
                    Android.finish()
                }
            }

            MaintenanceActionType.EXIT -> {
                if (ConfigurationImpl.getExitEventEnabled() == true && listener != null)
                {
                    AuthImpl.memoryReset()
                    AuthV4Impl.memoryReset()
                    listener.onDismissWithButtonAction(maintenanceDialog, MaintenanceActionType.EXIT)
                }
                else
                {
                    Android.finish()
                }
            }

            // DONE only reports a plain dismiss, without resetting any memory.
            MaintenanceActionType.DONE -> {
                if(listener!= null) {
                    listener.onDismiss(maintenanceDialog)
                }
            }
            else -> {
                if (ConfigurationImpl.getExitEventEnabled() == true && listener != null)
                {
                    AuthImpl.memoryReset()
                    AuthV4Impl.memoryReset()
                    listener.onDismissWithButtonAction(maintenanceDialog, MaintenanceActionType.EXIT)
                }
                else
                {
                    Android.finish()
                }
            }
        }
    }

    private fun setMaintenanceDialog(activity: Activity, listener: OnDismissListener) {
        val maintenanceModel = maintenanceViewModel.maintenanceModel

        // Starts from the model's default action and URL on every build, so buttons with empty
        // handlers fall back to these.
        action = maintenanceModel.action
        url = maintenanceModel.url

        val builder = AuthMaintenancePopupDialog.Builder(activity)
        val buffer = StringBuffer()
        // With startDate "A", endDate "B" and message "M", the text becomes "A - B\n\nM".
        if (!maintenanceModel.startDate.isNullOrBlank() && !maintenanceModel.endDate.isNullOrBlank()) {
            buffer.append(maintenanceModel.startDate)
            buffer.append(" - ").append(maintenanceModel.endDate);
            buffer.append("\n\n").append(maintenanceModel.message);
        } else {
            buffer.append(maintenanceModel.message);
        }
        builder.setTitle(maintenanceModel.title)
        builder.setMessage(buffer.toString())

        // When the LiveData has no value yet, no timer is set up.
        val timeRemaining = maintenanceViewModel.remainingTime.value

        if(timeRemaining != null) {
            // The countdown runs only for a positive time on dialogs that are not blacklist
            // dialogs.
            if(timeRemaining > 0 && maintenanceModel.dialogType != MaintenanceDialogType.BLACKLIST) {
                builder.setTimer(timeRemaining!!)
                if (!countdownStarted) {
                    countdownStarted = true
                    maintenanceViewModel.updateRemainingTime()
                }

                //observer 생성 및 등록
                val timeObserver = Observer<Int> {timeRemaining ->
                    if(timeRemaining < 0)
                    {
                        // A negative value means time is up. The action is set before the dismiss
                        // so that the dismiss listener executes TIMEOVER. A value of zero is still
                        // shown as remaining time.
                        action = MaintenanceActionType.TIMEOVER
                        maintenanceDialog.dismiss()

                        // Only an explicit false finishes here, because executeButtonAction does
                        // nothing for TIMEOVER when exit events are off.
                        if(ConfigurationImpl.getExitEventEnabled() == false) {
                            Android.finish()
                        }
                    }
                    else
                    {
                        maintenanceDialog.setRemainingTime(timeRemaining)
                    }
                }

                // Removes the observer left by a previous build before registering the new one.
                this.timeObserver?.let { maintenanceViewModel.remainingTime.removeObserver(it) }
                this.timeObserver = timeObserver
                // Bound to the activity's lifecycle, so updates stop when the activity is
                // destroyed.
                maintenanceViewModel.remainingTime.observe(activity as AppCompatActivity ,timeObserver)
            }
        }

        /**
         * 블랙리스트 다이얼로그의 htmlMessage 를 별도 처리한다.
         */
        if(maintenanceModel.dialogType == MaintenanceDialogType.BLACKLIST) {
            // A non-blank htmlMessage replaces the built message, date prefix included.
            builder.setDialogType(HivePopupDialog.HivePopupDialogParams.NativeDialogType.BLACKLIST)
            if(maintenanceModel.htmlMessage != null && maintenanceModel.htmlMessage.isNotBlank())
            {
                builder.setMessage(maintenanceModel.htmlMessage)
            }
        }

        //공지사항 이용의 케이스인 경우
        if (maintenanceModel.customerButton.isNotBlank()
            && maintenanceModel.customerLink.isNotBlank()
        ) {
            // Only the sub button changes the action, to OPEN_URL with customerLink. The main
            // button keeps the model's action and URL.
            builder.setSubButton(maintenanceModel.customerButton) { view ->
                action = MaintenanceActionType.OPEN_URL
                url = maintenanceModel.customerLink
            }
            builder.setMainButton(maintenanceModel.button) { view -> }
        }
        //공지사항 이수의 케이스가 아닌 경우 exButtons(버튼의 개수에 따라 노출)를 확인하여 처리한다.
        else {
            val exButtons  = maintenanceModel.exButtons
            // A first button with action DONE always becomes the close button. Otherwise, one
            // button becomes the main button; with two, the first is the sub and the second the
            // main. For example, [OPEN_URL, EXIT] gives sub OPEN_URL and main EXIT.
            if(exButtons != null && exButtons.isNotEmpty()) {
                if(exButtons.isNotEmpty()) {
                    if (exButtons[0].action == MaintenanceActionType.DONE) {
                        builder.setCloseButton(exButtons[0].button) { view ->
                            action =
                                if (exButtons[0].action != null) exButtons[0].action!! else MaintenanceActionType.DONE // default value
                            url = exButtons[0].url
                        }
                    } else if (exButtons.size == 2) {
                        builder.setSubButton(exButtons[0].button) { view ->
                            action =
                                if (exButtons[0].action != null) exButtons[0].action!! else MaintenanceActionType.DONE // default value
                            url = exButtons[0].url
                        }
                    } else if (exButtons.size == 1) {
                        builder.setMainButton(exButtons[0].button) { view ->
                            action =
                                if (exButtons[0].action != null) exButtons[0].action!! else MaintenanceActionType.DONE // default value
                            url = exButtons[0].url
                        }
                    }
                }

                // With exactly three buttons, the second one is the sub button. With two or more
                // than three, it is the main button.
                if(exButtons.size >= 2) {
                    if(exButtons.size == 3) {
                        builder.setSubButton(exButtons[1].button) { view ->
                            action =
                                if (exButtons[1].action != null) exButtons[1].action!! else MaintenanceActionType.DONE // default value
                            url = exButtons[1].url
                        }
                    } else {
                        builder.setMainButton(exButtons[1].button) { view ->
                            action =
                                if (exButtons[1].action != null) exButtons[1].action!! else MaintenanceActionType.DONE // default value
                            url = exButtons[1].url
                        }
                    }
                }

                if (exButtons.size == 3) {
                    builder.setMainButton(exButtons[2].button) { view ->
                        action =
                            if (exButtons[2].action != null) exButtons[2].action!! else MaintenanceActionType.DONE // default value
                        url = exButtons[2].url
                    }
                }
            }
            //exButtons 가 없는 경우에는 기존 로직대로 처리한다.
            else {
                // Without extra buttons, the single button's handler is empty, so dismiss runs the
                // model's action: a close button for DONE and a main button otherwise.
                if (maintenanceModel.action == MaintenanceActionType.DONE) {
                    builder.setCloseButton(maintenanceModel.button) { view -> }
                } else {
                    builder.setMainButton(maintenanceModel.button) { view -> }
                }
            }
        }

        // 공통 취소 이벤트 처리
        builder.setCancelListener { dialog ->
            LoggerImpl.d("maintenanceDialog", "=== onCancel ===")
            // A cancel defaults to EXIT and is raised only by an extra button with a higher value,
            // which is DONE. For example, if action is OPEN_URL and one extra button is DONE,
            // action becomes DONE; with no extra buttons it becomes EXIT.
            var currentButtonAction = MaintenanceActionType.EXIT
            //버튼이 있는 경우 버튼의 동작 중 값이 가장 큰 동작으로 설정된다.
            maintenanceModel.exButtons?.forEach {
                if(it.action != null && currentButtonAction.value < it.action!!.value) {
                    currentButtonAction = it.action!!
                }
            }

            if(action.value < currentButtonAction.value)action = currentButtonAction
        }

        // 공통 콜백 이벤트 처리
        builder.setDissmissListener {
                dialog ->
            LoggerImpl.d("maintenanceDialog", "=== onDismiss ===")
            // Runs on every dismissal (button, cancel or timer) with the action and URL recorded
            // at that moment.
            executeButtonAction(activity, action, url, listener)
        }

        // Called last, after every builder setting has been applied.
        maintenanceDialog = builder.create()
    }
}
