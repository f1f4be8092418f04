/*
 * Renders a framed news page: a web view inside a rounded-corner container and, unless the page is
 * forced, a bottom bar with a press-to-toggle check button. A touch on the bar's layout drives the
 * isOnForce flag, which swaps animated check drawables and text colours. Releasing inside the bar
 * tells NewsV2Activity's forceListener about the page type and closes the activity. isForced
 * survives recreation through SavedState, and restoring it re-runs the back-button and bar setup
 * so the bar's visibility follows the restored value.
 */
package com.galvivo.promotion.ui.news

import android.app.Activity
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.customview.view.AbsSavedState
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.galvivo.promotion.R
import com.galvivo.promotion.ui.RoundedCornerView
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.ui.view.HiveAnimationButton
import kotlin.jvm.JvmField
import org.json.JSONObject

class NewsV2FrameView(
  activity: Activity,
  isForced: Boolean = true,
  url: String = "",
  basePostData: JSONObject? = null,
  showBackButton: Boolean = true
) : NewsV2View(activity, url, basePostData, showBackButton) {

  /**
   * True while the check button shows its pressed state; every transition checks it first, so each
   * on or off animation starts once per change, not on every touch event.
   */
  private var isOnForce: Boolean = false

  internal lateinit var roundedCornerView: RoundedCornerView
  internal lateinit var bottomLayout: ConstraintLayout
  private lateinit var forceBtn: AppCompatImageView
  private lateinit var forceTextView: AppCompatTextView
  var isForced: Boolean = false
  private var backBtn: AppCompatImageView? = null

  init {
    // Assigned before initialize() so that anything it triggers reads the constructor's value, not
    // the property's default of false.
    this.isForced = isForced
    viewType = ViewType.FrameView

    initialize()
  }

  private fun initBackButton() {
    backBtn = (rootView.findViewById<HiveAnimationButton>(R.id.back_imageView))
      .apply {
        setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
          override fun onClick() {
            onBackPressed()
          }
        })

        visibility = if (showBackButton) {
          View.VISIBLE
        } else {
          View.INVISIBLE
        }
      }
  }

  private fun initForceLayout() {
    // A forced page hides the bar with INVISIBLE, so it keeps its layout space.
    bottomLayout.visibility = if (isForced) {
      View.INVISIBLE
    } else {
      View.VISIBLE
    }

    bottomLayout.viewTreeObserver.apply {
      if (isAlive) {
        // The listener removes itself on the first layout pass, because measuredHeight is only
        // known after measuring; the content is then padded by the bar's height so the bar does
        // not cover it.
        addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
          override fun onGlobalLayout() {
            if (isAlive) {
              removeOnGlobalLayoutListener(this)
            }

            if (!isForced) {
              roundedCornerView.setPadding(0, 0, 0, bottomLayout.measuredHeight)
            }
          }
        })
      }
    }

    // Text size is a share of the screen height, converted to sp
    Util.getScreenSize(activity).let {
      val scale = Util.getFloat(activity, "promotion_news_force_textView_height_percent")
      // Multiplies the screen height in pixels by the fraction and divides by scaledDensity to get
      // sp, e.g. 2000 px × 0.02 = 40 px, / 2.5 = 16 sp.
      val fontSize = (it.y * scale) / resources.displayMetrics.scaledDensity
      forceTextView.textSize = fontSize
    }

    forceTextView.text = Resource.getString("hive_promotion_style_banner")

    // ACTION_DOWN and an ACTION_UP outside the view reach the trailing true; every handled action
    // consumes the event, and other actions return false.
    findViewById<ConstraintLayout>(R.id.forceLayout).setOnTouchListener { v, event ->
      when (event.action) {
        MotionEvent.ACTION_DOWN -> {
          if (!isOnForce) {
            isOnForce = true
            startForceOnAnimation()
          }
        }
        MotionEvent.ACTION_UP -> {
          if (isOnForce) {
            isOnForce = false
            startForceOffAnimation()

            // Only a release inside the bar counts as a confirmed tap; lifting after dragging out
            // just resets the look.
            if (isViewInside(v, event)) {
              // 체크 박스 애니메이션 실행하는 시간
              postDelayed({
                activity.let {
                  if (it is NewsV2Activity) {
                    // The listener gets the type from the activity's data, and the activity
                    // finishes only when it is a NewsV2Activity.
                    NewsV2Activity.forceListener?.onClickedForceButton(it.data.type)

                    it.finish()
                  }
                }
              }, 100)
              return@setOnTouchListener true
            }
          }
        }
        MotionEvent.ACTION_MOVE -> {
          // 만약에 움직이는 버튼이 뷰 안에 들어왔다면
          if (isViewInside(v, event)) {
            // Dragging back in re-enters the pressed look and dragging out leaves it, so the look
            // follows the finger until release.
            if (!isOnForce) {
              isOnForce = true
              startForceOnAnimation()
            }
          } else {
            if (isOnForce) {
              isOnForce = false
              startForceOffAnimation()
            }
          }

          return@setOnTouchListener true
        }
        MotionEvent.ACTION_CANCEL -> {
          if (isOnForce) {
            isOnForce = false
            startForceOffAnimation()
          }
          return@setOnTouchListener true
        }
        else -> return@setOnTouchListener false
      }

      true
    }
  }

  /**
   * Coordinates are relative to the touched view, and the edges count as inside: x equal to
   * measuredWidth still returns true.
   */
  private fun isViewInside(v: View?, e: MotionEvent): Boolean {
    if (v == null) return false

    return when {
      e.x < 0 -> false
      e.y < 0 -> false
      e.x > v.measuredWidth -> false
      e.y > v.measuredHeight -> false
      else -> true
    }
  }

  private fun startForceOffAnimation() {
    val drawableId = Resource.getDrawableId(activity, "promotion_news_force_from_on_to_off")
    val drawable = AnimatedVectorDrawableCompat.create(activity, drawableId)
    drawable?.let {
      forceBtn.setImageDrawable(it)
      it.start()
    }

    // Takes the off colour from the activity theme, falling back to black, and recycles the
    // TypedArray once it has been read.
    activity.theme.obtainStyledAttributes(R.styleable.NewsColorStyle).apply {
      forceTextView.setTextColor(
        getColor(
          R.styleable.NewsColorStyle_newsOffColor,
          Color.BLACK
        )
      )
      recycle()
    }
  }

  private fun startForceOnAnimation() {
    val drawableId = Resource.getDrawableId(activity, "promotion_news_force_from_off_to_on")
    val drawable = AnimatedVectorDrawableCompat.create(activity, drawableId)
    drawable?.let {
      forceBtn.setImageDrawable(it)
      it.start()
    }

    // Same theme lookup as the off path, but with the on colour.
    activity.theme.obtainStyledAttributes(R.styleable.NewsColorStyle).apply {
      forceTextView.setTextColor(getColor(R.styleable.NewsColorStyle_newsOnColor, Color.BLACK))
      recycle()
    }
  }

  /**
   * Re-applies the back button and bar setup after a restore changed isForced.
   */
  private fun updateView() {
    initBackButton()
    initForceLayout()
  }

  override fun onCreateView() {
    // Inflating with this as the root attaches the layout and returns this view, so the lookups
    // below search the whole tree.
    inflate(activity, R.layout.news_frame_view, this).apply {
      roundedCornerView = findViewById(R.id.rounded_corner)
      bottomLayout = findViewById(R.id.contentLayout_bottom)
      webView = findViewById(R.id.webView)
      forceTextView = findViewById(R.id.forceTextView)
      forceBtn = findViewById(R.id.forceBtn)

      initBackButton()
      initForceLayout()
    }

    // Portrait and landscape use different gravity and scaled width for the corners; the corner
    // size is the same in both.
    if (Util.isPortrait(activity)) {

      roundedCornerView.apply {
        setScaledCornerSize(
          gravity = 1,
          scaledWidth = 439f,
          cornerSize = 8.5f
        )
      }

    } else {

      roundedCornerView.apply {
        setScaledCornerSize(
          gravity = 0,
          scaledWidth = 456f,
          cornerSize = 8.5f
        )
      }
    }
  }

  override fun onRestoreInstanceState(state: Parcelable?) {
    if (state is SavedState) {
      super.onRestoreInstanceState(state.superState)

      // A missing value restores as forced; any stored string other than "true" (ignoring case)
      // restores as not forced.
      isForced = state.isForced?.toBoolean() ?: true

      updateView()

    } else {
      super.onRestoreInstanceState(state)
    }
  }

  override fun onSaveInstanceState(): Parcelable? {
    val superState = super.onSaveInstanceState()
    // With no parent state there is nothing to wrap, so isForced is not saved and a later restore
    // keeps its current value.
    if (superState != null) {
      val savedState = SavedState(superState)
      savedState.isForced = isForced.toString()
      return savedState
    }
    return superState
  }

  /**
   * Parcels isForced as a nullable string after the parent state, so null can stand for "not
   * saved".
   */
  class SavedState : AbsSavedState {

    var isForced: String? = null

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.ClassLoaderCreator<SavedState> {
        override fun createFromParcel(source: Parcel, loader: ClassLoader): SavedState {
          return SavedState(source, loader)
        }

        override fun newArray(size: Int): Array<SavedState?> {
          return arrayOfNulls(size)
        }

        override fun createFromParcel(source: Parcel): SavedState {
          return SavedState(source, null)
        }
      }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
      super.writeToParcel(dest, flags)
      dest.writeString(isForced)
    }

    constructor(superState: Parcelable) : super(superState)

    constructor(source: Parcel, loader: ClassLoader?) : super(source, loader) {
      isForced = source.readString()
    }

  }
}
