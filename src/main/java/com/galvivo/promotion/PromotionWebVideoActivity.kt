/*
 * Plays one YouTube video full screen as a promotion and returns how it ended to the calling
 * activity. onCreate reads the video id, close-button delays, query string and the autoplay, loop
 * and interaction flags from the launching intent, then builds the player; without a video id it
 * finishes at once with UNABLE_TO_PLAY. Once the player is ready, play loads or cues the video and
 * tells the UI controller when to show the close button. Ending playback or tapping close posts a
 * result to the main looper, records it in mResult and finishes; onDestroy only rewrites
 * UNDEFINED_RESULT when nothing was recorded.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.prilerex.androidyoutubeplayer.player.PlayerConstants
import com.prilerex.androidyoutubeplayer.player.YouTubePlayer
import com.prilerex.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener
import com.prilerex.androidyoutubeplayer.player.options.IFramePlayerOptions
import com.prilerex.androidyoutubeplayer.player.views.YouTubePlayerView
import com.galvivo.HiveActivity
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.Resource
import com.galvivo.ui.Util

class PromotionWebVideoActivity : AppCompatActivity() {
    private val mActivity: PromotionWebVideoActivity = this
    private var mAutoPlay = false
    /**
     * Milliseconds the close button stays visible before it hides; -1, kept when hideAfter is
     * absent, means it is never hidden automatically.
     */
    private var mDelayToHideCloseButton: Long = -1
    /**
     * Milliseconds before the close button appears during autoplay, taken from showAfter seconds
     * or 3000 by default.
     */
    private var mDelayToShowCloseButton: Long = -1
    private var mEnableUserInteraction = false
    private lateinit var mIntent: Intent
    private var mLoop = false
    private var mQueryParameter: String? = null
    /**
     * Outcome code set just before finish(); onDestroy compares it with UNDEFINED_RESULT to decide
     * whether to write a result.
     */
    private var mResult = UNDEFINED_RESULT
    private var mYTPlayerView: YouTubePlayerView? = null
    private var mYTVideoId: String? = null
    private var promotionWebVideoPlayerUiController: PromotionWebVideoPlayerUiController? = null

    /**
     * Registers the view as a lifecycle observer, turns the query string into iframe options, and
     * wires the playback listener and the custom close-button UI before entering full screen.
     */
    private fun initYouTubePlayerView() {
        if (mYTPlayerView != null) {
            lifecycle.addObserver(mYTPlayerView!!)
        }
        val builder = IFramePlayerOptions.Builder()
        if (!TextUtils.isEmpty(mQueryParameter)) {
            val builder2 = Uri.Builder()
            // The query is taken as already encoded, so each name/value pair becomes a player
            // option; for example "controls=0&playlist=abc" adds only controls=0, because playlist
            // is skipped.
            builder2.encodedQuery(mQueryParameter)
            val build = builder2.build()
            val hashSet = build.queryParameterNames
            for (str in hashSet) {
                if (str != "playlist") {
                    builder.addString(str, build.getQueryParameter(str))
                }
            }
        }
        val abstractYouTubePlayerListener: AbstractYouTubePlayerListener = object : AbstractYouTubePlayerListener() {
            override fun onError(youTubePlayer: YouTubePlayer?, playerError: PlayerConstants.PlayerError?) {
                super.onError(youTubePlayer, playerError)
            }

            // Playback starts only after the player reports ready, so play never runs against an
            // unloaded player.
            override fun onReady(youTubePlayer: YouTubePlayer) {
                play(youTubePlayer)
            }

            override fun onStateChange(youTubePlayer: YouTubePlayer, playerState: PlayerConstants.PlayerState?) {
                super.onStateChange(youTubePlayer, playerState)
                LoggerImpl.d(TAG, "PlayerState : $playerState")
                // A null state returns from the callback without doing anything.
                when (if (playerState != null) playerState else return) {
                    // With loop set, an ended video goes through play again and the activity stays
                    // open; without it the video's end finishes the activity.
                    PlayerConstants.PlayerState.ENDED -> if (!mLoop) {
                        onFinishVideo()
                    } else {
                        play(youTubePlayer)
                    }
                    else -> {
                    }
                }
            }
        }
        if (mYTPlayerView != null) {
            mYTPlayerView!!.initializePlayer(abstractYouTubePlayerListener, true, builder.build())
            // The library's built-in UI is hidden so only the custom control layout inflated next
            // is visible.
            mYTPlayerView!!.getPlayerUiController()?.showUi(false)
            val inflateCustomPlayerUi = mYTPlayerView!!.inflateCustomPlayerUi(Resource.getLayoutId(Resource.resourceContext, "promotion_video_control_dialog"))
            val youTubePlayer = mYTPlayerView!!.youTubePlayer
            val playerUiControllerListener: PromotionWebVideoPlayerUiController.PlayerUiControllerListener = object : PromotionWebVideoPlayerUiController.PlayerUiControllerListener {
                override fun onCloseButton() {
                    onCancelVideo()
                }
            }
            // The controller exists only when both the layout and the player are available; the
            // delays and interaction flag are pushed before play runs because its timers read them
            // when they are created.
            if (!(inflateCustomPlayerUi == null || youTubePlayer == null)) {
                promotionWebVideoPlayerUiController = PromotionWebVideoPlayerUiController(inflateCustomPlayerUi, youTubePlayer, playerUiControllerListener)
                promotionWebVideoPlayerUiController!!.setDelayToHideCloseButton(mDelayToHideCloseButton)
                promotionWebVideoPlayerUiController!!.setDelayToShowCloseButton(mDelayToShowCloseButton)
                promotionWebVideoPlayerUiController!!.setEnableUserInteraction(mEnableUserInteraction)
            }
            mYTPlayerView!!.addYouTubePlayerListener(promotionWebVideoPlayerUiController)
            mYTPlayerView!!.enterFullScreen()
        }
    }

    /**
     * With autoplay the video is loaded and plays, and the close button waits for the show delay;
     * otherwise it is only cued, which does not start playback, and the close button appears at
     * once.
     */
    private fun play(youTubePlayer: YouTubePlayer) {
        if (mAutoPlay) {
            youTubePlayer.loadVideo(mYTVideoId, 0.0f)
            if (promotionWebVideoPlayerUiController != null) {
                promotionWebVideoPlayerUiController!!.setCloseButtonShowTimer()
            }
        } else {
            youTubePlayer.cueVideo(mYTVideoId, 0.0f)
            if (promotionWebVideoPlayerUiController != null) {
                promotionWebVideoPlayerUiController!!.showCloseButton()
            }
        }
    }

    override fun attachBaseContext(context: Context?) {
        if (context != null) {
            super.attachBaseContext(HiveActivity.attachBaseContext(context))
        }
    }

    fun onCancelVideo() {
        // Posting to the main looper runs result handling and finish() on the UI thread whichever
        // thread the close tap arrives on.
        Handler(mainLooper).post {
            // Copying the launch intent returns every original extra to the caller along with the
            // result code.
            val intent = Intent(mIntent)
            intent.putExtra("result", VIDEO_PLAY_CANCELED)
            mActivity.setResult(Activity.RESULT_OK, intent)
            // Recording the outcome stops onDestroy from replacing it with UNDEFINED_RESULT.
            mResult = VIDEO_PLAY_CANCELED
            finish()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(Resource.getLayoutId(this, "promotion_webvideo_main"))
        mIntent = intent
        // Until an outcome is recorded, the caller receives UNDEFINED_RESULT with the intent extras.
        mActivity.setResult(Activity.RESULT_OK, Intent(mIntent).putExtra("result", UNDEFINED_RESULT))
        LoggerImpl.d("TAG", "call setSystemUiVisibility")
        Util.setOnSystemUiVisibilityChangeListener(window.decorView)
        mYTVideoId = mIntent.getStringExtra("videoId")
        val stringExtra = mIntent.getStringExtra("showAfter")
        // showAfter is given in seconds: "5" becomes 5000 ms, while an absent or empty value gives
        // 3000.
        mDelayToShowCloseButton = if (!TextUtils.isEmpty(stringExtra)) {
            stringExtra!!.toLong() * 1000
        } else {
            3000L
        }
        val stringExtra2 = mIntent.getStringExtra("hideAfter")
        // hideAfter is also in seconds, so "10" becomes 10000; when it is absent, -1 leaves the
        // button visible.
        mDelayToHideCloseButton = if (!TextUtils.isEmpty(stringExtra2)) {
            stringExtra2!!.toLong() * 1000
        } else {
            -1L
        }
        val stringExtra3 = mIntent.getStringExtra("queryParameter")
        mQueryParameter = if (!TextUtils.isEmpty(stringExtra3)) {
            stringExtra3
        } else {
            null
        }
        val stringExtra4 = mIntent.getStringExtra("autoplay")
        // Each flag is true only for the exact string "1"; "true" or "yes" read as false.
        mAutoPlay = if (!TextUtils.isEmpty(stringExtra4)) {
            "1" == stringExtra4
        } else {
            false
        }
        val stringExtra5 = mIntent.getStringExtra("enableUserInteraction")
        mEnableUserInteraction = if (!TextUtils.isEmpty(stringExtra5)) {
            "1" == stringExtra5
        } else {
            false
        }
        val stringExtra6 = mIntent.getStringExtra("loop")
        mLoop = if (!TextUtils.isEmpty(stringExtra6)) {
            "1" == stringExtra6
        } else {
            false
        }
        // Only a non-empty video id sets up the player; otherwise the code below returns
        // UNABLE_TO_PLAY with an invalid_parameter message.
        if (!TextUtils.isEmpty(mYTVideoId)) {
            mYTPlayerView = findViewById(Resource.getViewId(this, "youtube_player_view"))
            initYouTubePlayerView()
            return
        }
        val intent = Intent(mIntent)
        intent.putExtra("result", UNABLE_TO_PLAY)
        intent.putExtra("errorMessage",  "invalid_parameter")
        mActivity.setResult(Activity.RESULT_OK, intent)
        mResult = UNABLE_TO_PLAY
        finish()
    }

    override fun onDestroy() {
        LoggerImpl.d(TAG, "onDestroy()")
        // When no outcome was recorded, UNDEFINED_RESULT is set again before destruction.
        if (mResult == UNDEFINED_RESULT) {
            val intent = Intent(mIntent)
            intent.putExtra("result", UNDEFINED_RESULT)
            mActivity.setResult(Activity.RESULT_OK, intent)
        }
        super.onDestroy()
    }

    fun onFinishVideo() {
        // Reached from the ENDED state when loop is off, and posted like onCancelVideo so the
        // result and finish() happen on the main thread.
        Handler(mainLooper).post {
            val intent = Intent(mIntent)
            intent.putExtra("result", VIDEO_PLAY_FINISHED)
            mActivity.setResult(Activity.RESULT_OK, intent)
            mResult = VIDEO_PLAY_FINISHED
            finish()
        }
    }

    /**
     * 뒤로가기 버튼을 눌렀을 때 동작되지 않도록 처리
     */
    override fun onBackPressed() {}

    companion object {
        private const val TAG = "PromotionWebVideoActivity"
        /**
         * Codes placed in the "result" extra; the activity result code passed to setResult is
         * RESULT_OK in every case.
         */
        val UNDEFINED_RESULT = -1
        val VIDEO_PLAY_FINISHED = 0
        val VIDEO_PLAY_CANCELED = 1
        val UNABLE_TO_PLAY = 2
    }
}
