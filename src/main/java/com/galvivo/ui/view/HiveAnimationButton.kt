/*
 * Image button that plays animated vector drawables when pressed and released, and reports a click
 * only when the finger lifts inside its bounds. Each constructor stores the context and then calls
 * onCreateView. That method reads both drawable ids, shows the off animation as the first image,
 * and installs the touch listener. isOnClicked records the pressed state, so each animation plays
 * only on a change of state. Dragging in or out switches between the two animations.
 */
package com.galvivo.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.galvivo.core.Logger
import com.galvivo.ui.R

/**
 * 클릭된 후 ACTION_UP 시 Animation 처리되는 View
 *  - ACTION_DOWN     : On Animation 재생
 *  - ACTION_UP      : ACTION_DOWN 이후 자신의 View 영역에서 이벤트가 일어날 경우 이벤트 처리
 *  - ACTION_MOVE : 이동중 자신의 View영역에 벗어날 시 OFF Animation 재생
 */
class HiveAnimationButton : AppCompatImageView {
    /**
     * Every constructor sets this before onCreateView, which needs it to read attributes and to
     * build the drawables.
     */
    internal var context: Context

    enum class ActionUpAnimationType {
        NOT_USE_OFF_ANIMATION,
        USE_OFF_ANIMATION
    }

    interface OnClickedListener {
        fun onClick()
    }

    /**
     * Zero means unset. The matching animation method then only logs and returns.
     */
    @DrawableRes
    var onAnimationResourcesId: Int = 0

    @DrawableRes
    var offAnimationResourcesId: Int = 0

    private var isOnClicked: Boolean = false
    private var onClickedListener: OnClickedListener? = null
    /**
     * With this default, a normal release leaves the pressed image showing. Only a cancel or a
     * drag outside plays the off animation.
     */
    private var actionUpEventType: ActionUpAnimationType = ActionUpAnimationType.NOT_USE_OFF_ANIMATION

    constructor(context: Context) : super(context) {
        this.context = context
        onCreateView(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.context = context
        onCreateView(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.context = context
        onCreateView(attrs, defStyleAttr)
    }

    /**
     * Event coordinates are local to the view and are compared with the measured size, with edges
     * included. For a width of 100, x=100 is inside and x=100.5 is outside. A null view counts as
     * outside.
     */
    private fun isViewInside(v: View?, e: MotionEvent): Boolean {
        return v?.let { view ->
            if (e.x < 0 || e.y < 0 || e.x > view.measuredWidth || e.y > view.measuredHeight) {
                false
            } else {
                true
            }
        } ?: run {
            false
        }
    }

    private fun offAnimation() {
        if (offAnimationResourcesId == 0) {
            Logger.d("OffAnimation attribute is not set")
            return
        }

        // A new drawable is built on every call. If create returns null, the current image stays.
        AnimatedVectorDrawableCompat.create(context, offAnimationResourcesId)?.let { animatedVector ->
            this.setImageDrawable(animatedVector)
            animatedVector.start()
        }
    }

    private fun onAnimation() {
        if (onAnimationResourcesId == 0) {
            Logger.d("OnAnimation attribute is not set")
            return
        }

        AnimatedVectorDrawableCompat.create(context, onAnimationResourcesId)?.let { animatedVector ->
            this.setImageDrawable(animatedVector)
            animatedVector.start()
        }
    }

    private fun onCreateView(attrs: AttributeSet?, defStyle: Int) {
        try {
            val typedArray: TypedArray =
                context.obtainStyledAttributes(attrs, R.styleable.HiveAnimationButton, defStyle, 0)

            // The default drawables apply only when the attribute is missing. If reading
            // attributes throws, both ids stay 0 and the animations are skipped.
            this.onAnimationResourcesId =
                typedArray.getResourceId(
                    R.styleable.HiveAnimationButton_OnAnimation,
                    R.drawable.hive_default_popup_btn_close_up_dark
                )
            this.offAnimationResourcesId =
                typedArray.getResourceId(
                    R.styleable.HiveAnimationButton_OffAnimation,
                    R.drawable.hive_default_popup_btn_close_down_dark
                )
            typedArray.recycle()
        } catch (e: Exception) {
            Logger.e("[HiveAnimationButton] onCreateView() \ne: $e")
        }

        // OffAnimation 기본 값 처리
        offAnimation()

        // The listener returns true for down, up, move and cancel, so it receives the whole
        // gesture and the ordinary View click never fires. Clicks arrive only through
        // onClickedListener.
        this.setOnTouchListener { view, e ->
            when (e.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (!isOnClicked) {
                        isOnClicked = true
                        onAnimation()
                    }
                    true
                }
                MotionEvent.ACTION_UP -> {
                    // Example: press, drag outside (the flag clears), then release. This branch is
                    // skipped and no click is reported.
                    if (isOnClicked) {
                        isOnClicked = false
                        if (actionUpEventType == ActionUpAnimationType.USE_OFF_ANIMATION) {
                            offAnimation()
                        }
                        if (isViewInside(view, e)) {
                            onClickedListener?.onClick()
                        }
                    }
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    // Returning inside while still pressed replays the on animation.
                    if (isViewInside(view, e)) {
                        if (!isOnClicked) {
                            isOnClicked = true
                            onAnimation()
                        }
                    } else {
                        if (isOnClicked) {
                            isOnClicked = false
                            offAnimation()
                        }
                    }
                    true
                }
                MotionEvent.ACTION_CANCEL -> {
                    // A cancel always plays the off animation, whatever the release type.
                    if (isOnClicked) {
                        isOnClicked = false
                        offAnimation()
                    }
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Read on the next release; it does not change the current image.
     */
    fun setActionUpEventType(type: ActionUpAnimationType) {
        this.actionUpEventType = type
    }

    fun setOnClickedListener(listener: OnClickedListener) {
        this.onClickedListener = listener
    }
}
