/*
 * Shows a full-screen birth-date prompt inside HiveUiActivity and reports the picked date to an
 * AuthV4AgeGateListener. show keeps the chosen date and two flags as locals, and an anonymous
 * lifecycle callback captures them. onCreate builds the screen, orders the three date fields by
 * game language and wires their clicks. A tap opens a DatePickerDialog, whose callback stores the
 * date as yyyy-MM-dd, relabels the fields and enables the OK button. OK, Cancel or Back report on
 * the main thread and finish the activity, while any other destroy that is not a recreation posts
 * show again.
 */
package com.galvivo.authv4.agegate

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.configuration.HiveTheme
import com.galvivo.logger.LoggerImpl
import com.galvivo.service.R
import com.galvivo.service.databinding.HiveAuthv4AgegateDialogBinding
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.effect.setTouchEffect
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AgeGateCheck {
    /**
     * Used to format the picked date and, uppercased to "YYYY-MM-DD", as the placeholder text.
     * setSelectedBirth splits that into "YYYY", "MM" and "DD", and monthToAbbrev leaves "MM"
     * unchanged.
     */
    private const val birthDateReturnFormat = "yyyy-MM-dd"

    /**
     * Gives the on-screen order of the first, second and third date fields.
     * getViewTypeYearMonthDay picks the value.
     */
    enum class ViewTypeYearMonthDay {
        Type_A_YYYY_MM_DD,
        Type_B_MM_DD_YYYY,
        Type_C_DD_MM_YYYY
    }

    fun show(activity: Activity, useCloseButton: Boolean, listener: AuthV4.AuthV4AgeGateListener) {
        // These three locals are shared by every callback method and survive activity recreation
        // within one show call. A new call to show, including the one posted from onDestroy,
        // starts again with no date and both flags false.
        var dateOfBirth: String? = null
        var isBirthDateSelected = false
        var isShowing = false

        val intent = Intent().putExtra("hive_ui_activity_child_style", "AgeGate")
        HiveUiActivity.launch(activity, intent, object : OnActivityLifecycle() {

            // Assigned in onCreate, so any method that touches it before onCreate has run would
            // throw.
            lateinit var binding: HiveAuthv4AgegateDialogBinding

            // Set in onCreate and cleared in onDestroy. dismiss finishes it only while it is
            // non-null.
            var launchActivity: Activity? = null

            // Does nothing until a date has been picked, so the OK button stays unstyled and has
            // no click handler from this code until then. In close-button mode the V2 button is
            // styled; otherwise the single OK button is.
            private fun activateOKButton(activity: Activity) {
                LoggerImpl.d("[AgeGateCheck] activateOKButton")
                if (isBirthDateSelected.not()) return

                val confirmButton = if (useCloseButton) binding.hiveAgegateV2ActiveButton else binding.hiveAgegateActiveButton
                val backgroundAttr = TypedValue()
                activity.theme.resolveAttribute(R.attr.hiveAgeGatePopupFilledOKButton, backgroundAttr, true)
                confirmButton.background = ContextCompat.getDrawable(activity, backgroundAttr.resourceId)

                val textColorAttr = TypedValue()
                activity.theme.resolveAttribute(R.attr.hiveAgeGatePopupOKButtonFilledTextColor, textColorAttr, true)
                confirmButton.setTextColor(ContextCompat.getColor(activity, textColorAttr.resourceId))

                confirmButton.setTouchEffect {
                    LoggerImpl.d("[AgeGateCheck] click OK button")
                    // Reports a default-constructed ResultAPI together with the stored
                    // dateOfBirth.
                    dismiss(ResultAPI(), listener)
                }
            }

            private fun dismiss(result: ResultAPI, listener: AuthV4.AuthV4AgeGateListener) {
                LoggerImpl.d("[AgeGateCheck] dismiss")

                // Calls the listener before finishing, so the listener runs while the activity is
                // still alive. Callers that cancel clear dateOfBirth first, so the listener gets
                // null there.
                CoroutineScope(Dispatchers.Main).launch {
                    listener.onAuthV4AgeGate(result, dateOfBirth)
                    launchActivity?.finish()
                }
            }

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                LoggerImpl.d("[AgeGateCheck] create view")

                isShowing = true
                launchActivity = activity

                binding = HiveAuthv4AgegateDialogBinding.inflate(activity.layoutInflater)
                activity.setContentView(binding.root)

                // Sets the field weights before placing the placeholder labels, so the year slot
                // is wide in whichever position the language puts it.
                resizeBirthTextView()
                setSelectedBirth(birthDateReturnFormat.uppercase(Locale.ROOT))

                // First click handlers for the three fields. fillBirthTextView sets them again
                // after a date is picked, with a theme-dependent touch effect.
                for (textView in listOf(binding.hiveAgegateBirthDateFirst, binding.hiveAgegateBirthDateSecond, binding.hiveAgegateBirthDateThird)) {
                    textView.setTouchEffect {
                        LoggerImpl.d("[AgeGateCheck] click ${textView.resources.getResourceEntryName(textView.id)}")
                        processBirthTextViewOnClickEvent(activity)
                    }
                }

                // With a close button, the V2 OK and Cancel pair is used and the single OK button
                // is hidden. Without one, only the single OK button stays visible.
                if (useCloseButton) {
                    binding.hiveAgegateActiveButton.visibility = View.GONE
                    binding.hiveAgegateV2CancelButton.setTouchEffect {
                        LoggerImpl.d("[AgeGateCheck] click Cancel button")
                        // Cancel reports code -6 with AuthUserCanceled. dateOfBirth is cleared
                        // first so the listener receives null.
                        val resultAPI = ResultAPI(-6, ResultAPI.Code.AuthUserCanceled, "AgeGate Popup is canceled.")
                        dateOfBirth = null
                        dismiss(resultAPI, listener)
                    }
                    // At first launch nothing is picked yet, so this only takes effect when the
                    // activity is recreated after a date was chosen.
                    activateOKButton(activity)
                } else {
                    binding.hiveAgegateV2ActiveButton.visibility = View.GONE
                    binding.hiveAgegateV2CancelButton.visibility = View.GONE
                    activateOKButton(activity)
                }

                // After a recreation this puts the captured date back into the new views.
                refresh()
            }

            override fun onPause(activity: Activity) {
                LoggerImpl.d("[AgeGateCheck] onPause")
                super.onPause(activity)
            }

            override fun onResume(activity: Activity) {
                LoggerImpl.d("[AgeGateCheck] onResume")
                super.onResume(activity)
                refresh()
            }

            override fun onRestart(activity: Activity) {
                LoggerImpl.d("[AgeGateCheck] onRestart")
                super.onRestart(activity)
            }

            override fun onDestroy(activity: Activity) {
                LoggerImpl.d("[AgeGateCheck] onDestroy")

                // Flags are cleared before the early return, so a recreated activity's onCreate
                // sets them again.
                isShowing = false
                launchActivity = null

                if (isCalledFinish() || isRecreated()) return

                // Closed without a result: show the age gate again
                Handler(Looper.getMainLooper()).post {
                    AgeGateCheck.show(activity, useCloseButton, listener)
                }
            }

            // Always consumes Back. Without a close button, Back does nothing. With one, it acts
            // like Cancel.
            override fun onBackPressed(): Boolean {
                LoggerImpl.d("[AgeGateCheck] onBackPressed, not support close.")
                if (useCloseButton) {
                    val resultAPI = ResultAPI(-6, ResultAPI.Code.AuthUserCanceled, "AgeGate Popup is canceled.")
                    dateOfBirth = null
                    dismiss(resultAPI, listener)
                }
                return true
            }

            private fun getViewTypeYearMonthDay(): AgeGateCheck.ViewTypeYearMonthDay {
                LoggerImpl.d("[AgeGateCheck] getViewTypeYearMonthDay")
                // Compares the whole lowercased code, so "zh-TW" gives Type A, "en" gives Type B,
                // and "en-US" or "de" fall through to Type C.
                if (Configuration.getGameLanguage().lowercase() == "ko" ||
                    Configuration.getGameLanguage().lowercase() == "ja" ||
                    Configuration.getGameLanguage().lowercase().startsWith("zh") ||
                    Configuration.getGameLanguage().lowercase() == "fr" ||
                    Configuration.getGameLanguage().lowercase() == "ar") {
                    LoggerImpl.d("[AgeGateCheck] getViewTypeYearMonthDay, gameLanguage : ko ja zh-* fr ar")
                    return AgeGateCheck.ViewTypeYearMonthDay.Type_A_YYYY_MM_DD
                } else if (Configuration.getGameLanguage().lowercase() == "en") {
                    LoggerImpl.d("[AgeGateCheck] getViewTypeYearMonthDay, gameLanguage : en")
                    return AgeGateCheck.ViewTypeYearMonthDay.Type_B_MM_DD_YYYY
                } else {
                    LoggerImpl.d("[AgeGateCheck] getViewTypeYearMonthDay, gameLanguage : the other cases")
                    return AgeGateCheck.ViewTypeYearMonthDay.Type_C_DD_MM_YYYY
                }
            }

            // Maps "01" to "12" to English month labels whatever the game language is. Any other
            // string, such as the "MM" placeholder, is returned unchanged.
            private fun monthToAbbrev(month: String): String {
                return when (month) {
                    "01" -> "JAN"
                    "02" -> "FEB"
                    "03" -> "MAR"
                    "04" -> "APR"
                    "05" -> "MAY"
                    "06" -> "JUN"
                    "07" -> "JUL"
                    "08" -> "AUG"
                    "09" -> "SEP"
                    "10" -> "OCT"
                    "11" -> "NOV"
                    "12" -> "DEC"
                    else -> month
                }
            }

            private fun processBirthTextViewOnClickEvent(activity: Activity) {
                LoggerImpl.d("[AgeGateCheck] processBirthTextViewOnClickEvent")
                // The date callback relabels the fields at once. The restyling and OK activation
                // are then posted with runOnUiThread.
                showDatePicker(activity) { birth -> // (yyyy-MM-dd)
                    setSelectedBirth(birth)
                    if (birth != null) activity.runOnUiThread { fillBirthTextView(activity); activateOKButton(activity) }
                }
            }

            // Does nothing until a date is picked. It then gives every field the filled background
            // and text colour from the activity theme.
            private fun fillBirthTextView(activity: Activity) {
                LoggerImpl.d("[AgeGateCheck] fillBirthTextView")
                if (isBirthDateSelected.not()) return

                val birthDateArray = listOf(binding.hiveAgegateBirthDateFirst, binding.hiveAgegateBirthDateSecond, binding.hiveAgegateBirthDateThird)
                for (birthDate in birthDateArray) {
                    val backgroundAttr = TypedValue()
                    activity.theme.resolveAttribute(R.attr.hiveAgeGatePopupFilledBirthTextView, backgroundAttr, true)
                    birthDate.background = ContextCompat.getDrawable(activity, backgroundAttr.resourceId)

                    val textColorAttr = TypedValue()
                    activity.theme.resolveAttribute(R.attr.hiveAgeGatePopupBirthFilledTextColor, textColorAttr, true)
                    birthDate.setTextColor(ContextCompat.getColor(activity, textColorAttr.resourceId))

                    // Under HiveLight, the touch effect gets the explicit colour argb(117, 255,
                    // 255, 255); other themes use the default effect.
                    when (ConfigurationImpl.hiveTheme) {
                        HiveTheme.HiveLight -> {
                            birthDate.setTouchEffect(Color.argb(117, 255, 255, 255)) {
                                LoggerImpl.d("[AgeGateCheck] click ${birthDate.resources.getResourceEntryName(birthDate.id)}")
                                processBirthTextViewOnClickEvent(activity)
                            }
                        }
                        else -> {
                            birthDate.setTouchEffect {
                                LoggerImpl.d("[AgeGateCheck] click ${birthDate.resources.getResourceEntryName(birthDate.id)}")
                                processBirthTextViewOnClickEvent(activity)
                            }
                        }
                    }
                }
            }

            private fun setSelectedBirth(birth: String?) {  // (yyyy-MM-dd)
                LoggerImpl.d("[AgeGateCheck] setSelectedBirth")
                // A null date leaves the labels unchanged, and any string that does not split into
                // exactly three parts is ignored.
                val tokens = birth?.split("-") ?: return
                if (tokens.size == 3) {
                    // Example for "1990-03-07": Type A shows 1990 | MAR | 07, Type B shows MAR |
                    // 07 | 1990, and Type C shows 07 | MAR | 1990.
                    when (getViewTypeYearMonthDay()) {
                        AgeGateCheck.ViewTypeYearMonthDay.Type_A_YYYY_MM_DD -> {
                            binding.hiveAgegateBirthDateFirst.text = tokens[0]
                            binding.hiveAgegateBirthDateSecond.text = monthToAbbrev(tokens[1])
                            binding.hiveAgegateBirthDateThird.text = tokens[2]
                        }
                        AgeGateCheck.ViewTypeYearMonthDay.Type_B_MM_DD_YYYY -> {
                            binding.hiveAgegateBirthDateFirst.text = monthToAbbrev(tokens[1])
                            binding.hiveAgegateBirthDateSecond.text = tokens[2]
                            binding.hiveAgegateBirthDateThird.text = tokens[0]
                        }
                        AgeGateCheck.ViewTypeYearMonthDay.Type_C_DD_MM_YYYY -> {
                            binding.hiveAgegateBirthDateFirst.text = tokens[2]
                            binding.hiveAgegateBirthDateSecond.text = monthToAbbrev(tokens[1])
                            binding.hiveAgegateBirthDateThird.text = tokens[0]
                        }
                    }
                }
            }

            private fun isSmallCoverDisplay(context: Context): Boolean {
                val configuration = context.resources.configuration
                // Both sides must be under 450dp. For example, 400x420 gives true, while 400x800
                // gives false.
                return configuration.screenWidthDp < 450 && configuration.screenHeightDp < 450
            }

            private fun showDatePicker(activity: Activity, onDateSelected: (String?) -> Unit) {
                LoggerImpl.d("[AgeGateCheck] showDatePicker")
                // The picker opens on today unless a date was already chosen, as handled below.
                val calendar = Calendar.getInstance()

                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)

                // The upper limit is today at midnight, so future dates cannot be picked. The
                // lower limit is 1 January 1900, keeping the current time of day.
                val maxCalendar = Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
                val minCalendar = Calendar.getInstance().apply {
                    set(Calendar.YEAR, 1900)
                    set(Calendar.MONTH, 0)
                    set(Calendar.DAY_OF_MONTH, 1)
                }

                // On small displays the dialog uses a Holo light dialog theme. Elsewhere it uses
                // the activity's own theme.
                val context = if (isSmallCoverDisplay(activity)) {
                    ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
                } else {
                    activity
                }

                // The month m from the picker is zero-based, and so is Calendar.MONTH, so the
                // formatted month is one higher. For example, y=1990, m=2, d=7 is stored as
                // "1990-03-07", while the log line shows "1990-2-7".
                val datePickerDialog = DatePickerDialog(context, { _, y, m, d ->
                    LoggerImpl.d("[AgeGateCheck] showDatePicker, selected birthDate : $y-$m-$d")
                    val selectedCalendar = Calendar.getInstance()
                    selectedCalendar[Calendar.YEAR] = y
                    selectedCalendar[Calendar.MONTH] = m
                    selectedCalendar[Calendar.DAY_OF_MONTH] = d

                    // Locale.ROOT keeps the output in the fixed yyyy-MM-dd digits that
                    // setSelectedBirth and the re-open parsing below split on '-'.
                    val dateFormat = SimpleDateFormat(birthDateReturnFormat, Locale.ROOT) // YYYY-MM-DD
                    val dateString = dateFormat.format(selectedCalendar.time)
                    dateOfBirth = dateString
                    if (dateString.isNotEmpty()) isBirthDateSelected = true
                    onDateSelected(dateOfBirth)
                }, year, month, day)

                datePickerDialog.datePicker.apply {
                    maxDate = maxCalendar.timeInMillis
                    minDate = minCalendar.timeInMillis
                }

                // Reopens the picker on the stored date. For example, "1990-03-07" gives
                // updateDate(1990, 2, 7) because the month goes back to zero-based. If parsing
                // fails, the failure is logged and the picker stays on today.
                dateOfBirth?.let {
                    try {
                        val split = it.split('-')
                        val preSelectYear = split[0].toInt()
                        val preSelectMonth = split[1].toInt() - 1
                        val preSelectDay = split[2].toInt()
                        datePickerDialog.datePicker.updateDate(preSelectYear, preSelectMonth, preSelectDay)
                    } catch(e: Exception) {
                        LoggerImpl.d("[AgeGateCheck] showDatePicker, parse selected dataOfBirth exception : $e")
                    }
                }

                datePickerDialog.show()
            }

            // Sets the field's horizontal weight in its ConstraintLayout chain from an integer
            // resource, with one weight for the year and another for the day or month. The cast
            // assumes the field sits in a ConstraintLayout.
            private fun resizeTextView(textView: AppCompatTextView, isYearText: Boolean) {
                LoggerImpl.d("[AgeGateCheck] resizeTextView")
                val id =
                    if (isYearText) R.integer.authv4_agegate_dialog_popup_birth_year_width
                    else R.integer.authv4_agegate_dialog_popup_birth_width
                val layoutParams = textView.layoutParams
                (layoutParams as ConstraintLayout.LayoutParams).horizontalWeight = binding.root.resources.getInteger(id).toFloat()
                textView.layoutParams = layoutParams
                textView.requestLayout()
            }

            private fun resizeBirthTextView() {
                LoggerImpl.d("[AgeGateCheck] resizeBirthTextView")
                // Only the year slot gets the year weight: first for Type A, and third for both
                // Type B and Type C.
                when (getViewTypeYearMonthDay()) {
                    AgeGateCheck.ViewTypeYearMonthDay.Type_A_YYYY_MM_DD -> {
                        resizeTextView(binding.hiveAgegateBirthDateFirst, true)
                        resizeTextView(binding.hiveAgegateBirthDateSecond, false)
                        resizeTextView(binding.hiveAgegateBirthDateThird, false)
                    }
                    AgeGateCheck.ViewTypeYearMonthDay.Type_B_MM_DD_YYYY -> {
                        resizeTextView(binding.hiveAgegateBirthDateFirst, false)
                        resizeTextView(binding.hiveAgegateBirthDateSecond, false)
                        resizeTextView(binding.hiveAgegateBirthDateThird, true)
                    }
                    AgeGateCheck.ViewTypeYearMonthDay.Type_C_DD_MM_YYYY -> {
                        resizeTextView(binding.hiveAgegateBirthDateFirst, false)
                        resizeTextView(binding.hiveAgegateBirthDateSecond, false)
                        resizeTextView(binding.hiveAgegateBirthDateThird, true)
                    }
                }
            }

            override fun onConfigurationChanged(activity: Activity, newConfig: android.content.res.Configuration) {
                LoggerImpl.d("[AgeGateCheck] onConfigurationChanged")
                super.onConfigurationChanged(activity, newConfig)
                // Any configuration change recreates the activity, so onCreate runs again with the
                // captured date. onDestroy sees the recreation and does not re-show the gate.
                activity.recreate()
            }

            // Runs only while the activity is showing. With no date picked, the labels, styling
            // and OK button stay as they are.
            private fun refresh() {
                LoggerImpl.d("[AgeGateCheck] refresh")
                if (isShowing) {
                    setSelectedBirth(dateOfBirth)
                    launchActivity?.let { activity ->
                        fillBirthTextView(activity)
                        activateOKButton(activity)
                    }
                }
            }
        })
    }
}
