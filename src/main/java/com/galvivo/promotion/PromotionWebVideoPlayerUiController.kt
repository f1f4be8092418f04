/*
 * Runs a custom overlay for the promotion player whose only control is a close button that reports
 * taps to its listener. The constructor finds the button and overlay root in the inflated layout,
 * hides the button, and makes any touch-down on the overlay reveal it. The owner must set both
 * delays before calling setCloseButtonShowTimer or showCloseButton, since each CountDownTimer
 * reads them when created. Each timer posts its action to the main looper when it finishes; hiding
 * cancels and clears the hide timer so a later show can start another. The player callbacks and
 * the menu do nothing.
 */
package com.galvivo.promotion

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.prilerex.androidyoutubeplayer.player.PlayerConstants
import com.prilerex.androidyoutubeplayer.player.YouTubePlayer
import com.prilerex.androidyoutubeplayer.player.listeners.YouTubePlayerListener
import com.prilerex.androidyoutubeplayer.ui.PlayerUiController
import com.prilerex.androidyoutubeplayer.ui.menu.YouTubePlayerMenu
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect
import java.util.ArrayList

class PromotionWebVideoPlayerUiController(view: View, youTubePlayer: YouTubePlayer, playerUiControllerListener: PlayerUiControllerListener) : PlayerUiController, YouTubePlayerListener {
    private val closeButton: ImageView
    private var delayToHideCloseButton: Long = -1
    private var delayToShowCloseButton: Long = -1
    private var enableUserInteraction = false
    private val playerUiControllerListener: PlayerUiControllerListener
    private val rootView: View
    /**
     * Set while a hide countdown exists; hideCloseButton clears it so the next showCloseButton can
     * start a new one.
     */
    private var timerCloseButtonHide: CountDownTimer? = null
    /**
     * Never cleared, so only one show countdown ever starts for each controller.
     */
    private var timerCloseButtonShow: CountDownTimer? = null
    private val youTubePlayerMenu: PromotionWebVideoPlayerMenu
    private fun hideCloseButton() {
        closeButton.visibility = View.GONE
        if (timerCloseButtonHide != null) {
            timerCloseButtonHide!!.cancel()
            timerCloseButtonHide = null
        }
    }

    /**
     * 버튼이 보이기 전 Delay 타이머를 시작한다.
     */
    fun setCloseButtonShowTimer() {
        // The null check turns repeat calls, such as a looping video being played again, into
        // no-ops.
        if (timerCloseButtonShow == null) {
            // onTick is empty, so only the total delay matters: a delay of 3000 shows the button
            // about three seconds after start.
            val countDownTimer: CountDownTimer = object : CountDownTimer(delayToShowCloseButton, 1000L) {
                override fun onFinish() {
                    Handler(Looper.getMainLooper()).post { showCloseButton() }
                }

                override fun onTick(millisUntilFinished: Long) {}
            }
            countDownTimer.start()
            timerCloseButtonShow = countDownTimer
        }
    }

    fun setDelayToHideCloseButton(mDelayToHideCloseButton: Long) {
        delayToHideCloseButton = mDelayToHideCloseButton
    }

    fun setDelayToShowCloseButton(mDelayToShowCloseButton: Long) {
        delayToShowCloseButton = mDelayToShowCloseButton
    }

    fun setEnableUserInteraction(mEnableUserInteraction: Boolean) {
        enableUserInteraction = mEnableUserInteraction
    }

    fun showCloseButton() {
        closeButton.visibility = View.VISIBLE
        // A negative delay means the button is never hidden automatically
        if (timerCloseButtonHide == null && delayToHideCloseButton >= 0) {
            // For example, hideAfter "10" arrives as 10000, so the button hides about ten seconds
            // after first appearing; touches during the countdown keep it visible but do not
            // restart the timer.
            val countDownTimer: CountDownTimer = object : CountDownTimer(delayToHideCloseButton, 1000L) {
                override fun onFinish() {
                    Handler(Looper.getMainLooper()).post { hideCloseButton() }
                }

                override fun onTick(millisUntilFinished: Long) {}
            }
            countDownTimer.start()
            timerCloseButtonHide = countDownTimer
        }
    }

    /**
     * Forwards to the Boolean overload, so the argument must not be null.
     */
    override fun showUi(show: Boolean?): PlayerUiController {
        return showUi(show!!)
    }

    fun showUi(show: Boolean): PlayerUiController {
        // Shows or hides the whole overlay, close button included.
        rootView.visibility = if (show) View.VISIBLE else View.GONE
        return this
    }

    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float?) {}

    override fun onError(youTubePlayer: YouTubePlayer, playerError: PlayerConstants.PlayerError) {}

    override fun onReady(youTubePlayer: YouTubePlayer) {}

    override fun onStateChange(youTubePlayer: YouTubePlayer, playerState: PlayerConstants.PlayerState) {}

    override fun onVideoId(youTubePlayer: YouTubePlayer, s: String) {}

    override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float?) {}
    /**
     * Implemented by the activity, which cancels playback and finishes when the close button is
     * tapped.
     */
    interface PlayerUiControllerListener {
        fun onCloseButton()
    }

    /**
     * Stores added items in a list but never displays them, since show and dismiss do nothing.
     */
    inner class PromotionWebVideoPlayerMenu(context: Context) : YouTubePlayerMenu {
        private val menuItems: ArrayList<MenuItem> = ArrayList()

        override fun addItem(menuItem: MenuItem): YouTubePlayerMenu {
            menuItems.add(menuItem)
            return this
        }

        override fun removeItem(menuItem: MenuItem): YouTubePlayerMenu {
            menuItems.remove(menuItem)
            return this
        }

        override fun removeItem(i: Int): YouTubePlayerMenu {
            // removeAt throws when i is outside the list's range.
            menuItems.removeAt(i)
            return this
        }

        override fun show(view: View) {}
        override fun dismiss() {}
    }

    init {
        delayToShowCloseButton = -1
        delayToHideCloseButton = -1
        this.playerUiControllerListener = playerUiControllerListener
        val resourceContext: Context = Resource.resourceContext
        youTubePlayerMenu = PromotionWebVideoPlayerMenu(resourceContext)
        closeButton = view.findViewById(Resource.getViewId(resourceContext, "iv_close_button"))
        val decodeResource: Bitmap = BitmapFactory.decodeResource(resourceContext.resources, Resource.getDrawableId(resourceContext, "hive_promotion_btn_native_x"))
        closeButton.setImageBitmap(Bitmap.createScaledBitmap(decodeResource, decodeResource.width, decodeResource.height, true))
        // Tapping gives a translucent white touch effect and forwards the tap to the listener.
        closeButton.setTouchEffect(Color.argb(117, 255, 255, 255)) { playerUiControllerListener.onCloseButton() }
        closeButton.visibility = View.GONE
        rootView = view.findViewById(Resource.getViewId(resourceContext, "youtube_control_dialog"))
        // A touch-down anywhere on the overlay reveals the close button; returning true when user
        // interaction is disabled consumes the touch so it does not reach the views beneath, while
        // false lets it through.
        rootView.setOnTouchListener(View.OnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                showCloseButton()
            }
            !enableUserInteraction
        })
    }
}
