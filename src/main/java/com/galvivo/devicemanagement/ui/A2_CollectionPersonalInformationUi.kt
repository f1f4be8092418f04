/*
 * Shows the optional personal-information consent dialog, whose single checkbox state is kept in
 * isChecked. The check area, the check button and the subtitle text all flip that state and then
 * call refresh. refresh swaps the check icon to the theme's on or off image, copies the state into
 * isActive and then runs the base refresh. The more button forwards to the listener's onMore. The
 * dialog opens only through the OnPersonalInfoListener overload of show, because the base-listener
 * overload does nothing.
 */
package com.galvivo.devicemanagement.ui

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.galvivo.core.Logger
import com.galvivo.devicemanagement.R
import com.galvivo.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.devicemanagement.ui.model.OnPersonalInfoListener
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.effect.setVisibleEffect
import android.widget.TextView

/**
 * 개인 수집 선택 동의 알림창.
 */
class A2_CollectionPersonalInformationUi(parentActivity: Activity)
    : A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_a2_collection_personal_information) {
    /**
     * Consent state. It starts unchecked, and refresh reads it to pick the icon and set isActive.
     */
    internal var isChecked = false

    private var checkLayout: ConstraintLayout? = null
    private var checkButton: AppCompatImageView? = null
    private var checkText: TextView? = null
    private var moreButton: AppCompatImageView? = null

    /**
     * 기본 리스너로는 알림창을 띄우지 않는다.
     *
     * @param listener 사용하지 않는 콜백
     */
    override fun show(listener: OnBaseButtonListener?) {
        // nop.
    }

    /**
     * 알림창을 띄운다.
     *
     * @param listener 개인 수집 선택 동의 요청 결과를 받을 콜백
     */
    fun show(listener: OnPersonalInfoListener) {
        // The listener is stored by the base class, and onMore later casts it back to
        // OnPersonalInfoListener.
        super.show(listener)
    }

    /**
     * 더보기 버튼을 눌렀을 때
     */
    internal fun onMore() {
        (listener as? OnPersonalInfoListener)?.onMore()
    }

    /**
     * 초기화
     *
     * @param activity 안드로이드 [Activity]
     * @param savedInstanceState 상태값
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        activity.findViewById<ConstraintLayout>(R.id.hive_device_management_check_layout).let { layout ->
            layout.setOnClickListener {
                Logger.d("[DeviceManagement] ${layout.tag} - checkButton()")
                // isActive takes the negated old value, so it already equals the new isChecked.
                // For example, false makes both true, and refresh then sets isActive to the same
                // value again.
                isActive = !isChecked
                isChecked = !isChecked
                refresh()
            }
            checkLayout = layout
        }
        activity.findViewById<AppCompatImageView>(R.id.hive_device_management_btn_check).let { button ->
            button.setTouchEffect {
                Logger.d("[DeviceManagement] ${button.tag} - checkButton()")
                isActive = !isChecked
                isChecked = !isChecked
                refresh()
            }
            checkButton = button
        }
        activity.findViewById<TextView>(R.id.hive_device_management_sub_title).let { text ->
            text.setVisibleEffect(1.0f, 0.8f) {
                Logger.d("[DeviceManagement] ${text.tag} - checkText()")
                isActive = !isChecked
                isChecked = !isChecked
                refresh()
            }
            checkText = text
        }
        activity.findViewById<AppCompatImageView>(R.id.hive_device_management_btn_more).let { button ->
            button.setTouchEffect {
                Logger.d("[DeviceManagement] ${button.tag} - moreButton()")
                // If the stored listener is not an OnPersonalInfoListener, the safe cast yields
                // null and nothing is called.
                onMore()
            }
            moreButton = button
        }

        // Sets the icon for the initial unchecked state, though only if the dialog is already
        // showing.
        refresh()
    }

    override fun refresh() {
        // While hidden, refresh only logs, so no icon or isActive change happens until a later
        // refresh.
        if (isShowing) {
            launchActivity?.run {
                // The view changes are posted to the UI thread, so refresh can be called from any
                // thread.
                runOnUiThread {
                    if (isChecked) {
                        /* 테마에서 체크 켜짐 아이콘을 가져온다. */
                        val out = TypedValue()
                        // Passing true resolves references, so out.resourceId holds the drawable
                        // that the theme sets for the checked icon.
                        theme.resolveAttribute(R.attr.hiveDeviceManagementButtonCheckOn, out, true)
                        val moreImage: Drawable? = ContextCompat.getDrawable(this, out.resourceId)
                        checkButton?.setImageDrawable(moreImage)
                    } else {
                        /* 테마에서 체크 꺼짐 아이콘을 가져온다. */
                        val out = TypedValue()
                        theme.resolveAttribute(R.attr.hiveDeviceManagementButtonCheckOff, out, true)
                        val moreImage: Drawable? = ContextCompat.getDrawable(this, out.resourceId)
                        checkButton?.setImageDrawable(moreImage)
                    }

                    // isActive is brought back in line with isChecked before the base refresh runs
                    // last.
                    isActive = isChecked

                    super.refresh()
                }
            }
        } else {
            Logger.d("[$tag] refresh, is not showing")
        }
    }

}
