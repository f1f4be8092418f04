package com.galvivo.ui.effect

import android.graphics.BlendMode
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.annotation.RequiresApi
import androidx.core.graphics.ColorUtils

//Delay 이후 View 재활성화
private fun reenableView(view: View) {
    view.isEnabled = true
}

private fun invokeClickListener(onClickListener: (View) -> Unit, view: View) {
    onClickListener(view)
}

/**
 * View를 일정시간 Disable 하기 위한 함수
 * @param delay - Disable 유지 시간
 */
fun View.setDelayClickTimer(delay: Long = 500L) {
    // Disabling stops the view's touch listener from receiving events, so repeat taps are ignored
    // until the posted task re-enables it. Overlapping calls are not cancelled; the earliest
    // pending task re-enables the view.
    isEnabled = false
    Handler(Looper.getMainLooper()).postDelayed({ reenableView(this) }, delay)
}

/**
 * View에 색상 변경 애니메이션을 적용하기 위한 확장함수
 * @param changeColor - 터치 시 색상 변경 ( Default : Black(ARGB : 117) )
 * @param originalColor - 원래의 색상
 * @param delayMillis - 애니메이션 변경 딜레이 시간(ms)
 * @param onClickListener - 클릭 콜백
 * @param customRect - 클릭 ACTION_UP 시 범위를 좀 더 넓게 처리하기 위한 Rect 함수
 * @param delayClick - Click 처리 딜레이 시간(ms)
 * @param mode - 색 변환 옵션
 */
fun View.setTouchEffect(
    changeColor: Int = Color.argb(117, 0, 0, 0),
    originalColor: Int = Color.TRANSPARENT,
    delayMillis: Long = 150,
    customRect: Rect? = null,
    delayClick: Long = 0L,
    mode: PorterDuff.Mode = PorterDuff.Mode.SRC_ATOP,
    onClickListener: ((View) -> Unit)? = null,
) {
    //원래 색상이 투명이 아닐 경우 평균값 처리
    val colorValue = if (originalColor != Color.TRANSPARENT) {
        // Blends each ARGB channel halfway. With the default black at alpha 117 and opaque white,
        // the pressed color is about argb(186, 127, 127, 127).
        ColorUtils.blendARGB(changeColor, originalColor, 0.5f)
    } else {
        changeColor
    }
    // Built once per call and shared by every touch on this view.
    val animation = ColorAnimation(this, originalColor, colorValue, delayMillis, mode)

    this.setOnTouchListener { touchedView, event ->
        val localRect = customRect ?: Rect(touchedView.left, touchedView.top, touchedView.right, touchedView.bottom)
        // Compares the raw action, so ACTION_MOVE and pointer actions fall through to false.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                animation.startChangeAnimation()
                true
            }

            MotionEvent.ACTION_UP -> {
                //클릭 딜레이 시간이 있을 경우 터치 디레이 활성화 여부
                if (delayClick > 0) {
                    // The view is disabled before the click is posted; if delayClick is shorter
                    // than delayMillis, it is enabled again before the click runs.
                    this.setDelayClickTimer(delayClick)
                }

                animation.startReverseAnimation()
                // event.x and event.y are view-local; adding left and top moves them into the
                // parent coordinates of localRect.
                if (localRect.contains(touchedView.left + event.x.toInt(), touchedView.top + event.y.toInt())) {
                    onClickListener?.let { invoke ->
                        Handler(Looper.getMainLooper()).postDelayed({
                            invokeClickListener(invoke, this)
                        }, delayMillis)
                    }
                }
                true
            }

            MotionEvent.ACTION_CANCEL -> {
                animation.startReverseAnimation()
                true
            }

            else -> false
        }
    }
}

/**
 * View에 알파값 변경 애니메이션을 적용하기 위한 확장함수
 * @param fromAlpha        - 터치 시 Alpha 변경 (Defalut : 0.0F)
 * @param delayMillis      - 애니메이션 변경 Delay 시간(ms)
 * @param onClickListener  - 클릭 콜백
 * @param customRect       - 클릭 ACTION_UP 시 범위를 좀 더 넓게 처리하기 위한 Rect 함수
 * @param delayClick       - Click 처리 Delay 유지 시간
 */
fun View.setVisibleEffect(
    fromAlpha: Float = 0F,
    toAlpha: Float = 1F,
    delayMillis: Long = 150,
    customRect: Rect? = null,
    delayClick: Long = 0L,
    onClickListener: ((View) -> Unit)? = null,
) {
    val animation = VisibleAnimation(this, fromAlpha, toAlpha, delayMillis)

    this.setOnTouchListener { touchedView, event ->
        val localRect = customRect ?: Rect(touchedView.left, touchedView.top, touchedView.right, touchedView.bottom)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                animation.startVisibleAnimation()
                true
            }

            MotionEvent.ACTION_UP -> {
                animation.startInvisibleAnimation()
                if (localRect.contains(touchedView.left + event.x.toInt(), touchedView.top + event.y.toInt())) {
                    onClickListener?.let { invoke ->
                        Handler(Looper.getMainLooper()).postDelayed({
                            // Here the disable timer starts only when the click fires, and only if
                            // a listener exists and the release was inside the rect.
                            if(delayClick > 0){
                                this.setDelayClickTimer(delayClick)
                            }
                            invoke(this)
                        }, delayMillis)
                    }
                }
                true
            }

            MotionEvent.ACTION_CANCEL -> {
                animation.startInvisibleAnimation()
                true
            }

            else -> false
        }
    }
}

/**
 * BlendMode exists only from API 29.
 */
@RequiresApi(Build.VERSION_CODES.Q)
fun PorterDuff.Mode.toBlendMode(): BlendMode {
    return when (this) {
        PorterDuff.Mode.CLEAR -> BlendMode.CLEAR
        PorterDuff.Mode.SRC -> BlendMode.SRC
        PorterDuff.Mode.DST -> BlendMode.DST
        PorterDuff.Mode.SRC_OVER -> BlendMode.SRC_OVER
        PorterDuff.Mode.DST_OVER -> BlendMode.DST_OVER
        PorterDuff.Mode.SRC_IN -> BlendMode.SRC_IN
        PorterDuff.Mode.DST_IN -> BlendMode.DST_IN
        PorterDuff.Mode.SRC_OUT -> BlendMode.SRC_OUT
        PorterDuff.Mode.DST_OUT -> BlendMode.DST_OUT
        PorterDuff.Mode.SRC_ATOP -> BlendMode.SRC_ATOP
        PorterDuff.Mode.DST_ATOP -> BlendMode.DST_ATOP
        PorterDuff.Mode.XOR -> BlendMode.XOR
        PorterDuff.Mode.ADD -> BlendMode.PLUS
        PorterDuff.Mode.MULTIPLY -> BlendMode.MULTIPLY
        PorterDuff.Mode.SCREEN -> BlendMode.SCREEN
        PorterDuff.Mode.OVERLAY -> BlendMode.OVERLAY
        PorterDuff.Mode.DARKEN -> BlendMode.DARKEN
        PorterDuff.Mode.LIGHTEN -> BlendMode.LIGHTEN
        else -> BlendMode.SRC_ATOP // 사용하지 않는 Mode 기본값으로 설정
    }
}
