/*
 * Renders a news page as a full-screen web view with back and close buttons. The back button calls
 * onBackPressed and the close button finishes the activity. When the host is a NewsV2Activity, the
 * screen orientation is locked from the orientation string, falling back to the configured
 * orientation.
 */
package com.galvivo.promotion.ui.news

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.galvivo.core.Configuration
import com.galvivo.core.configuration.HiveOrientation
import com.galvivo.promotion.R
import com.galvivo.ui.Util
import com.galvivo.ui.view.HiveAnimationButton
import java.util.Locale
import org.json.JSONObject

class NewsV2FullScreenView(
  activity: Activity,
  url: String = "",
  basePostData: JSONObject? = null,
  showBackButton: Boolean = true,
  val orientation: String = ""
) : NewsV2View(activity, url, basePostData, showBackButton) {

  private var backBtn: HiveAnimationButton? = null
  private var closeBtn: HiveAnimationButton? = null

  private lateinit var rootLayout: ViewGroup

  init {
    viewType = ViewType.FullScreenView

    initialize()
  }

  private fun initBackButton() {
    backBtn = rootLayout.findViewById<HiveAnimationButton>(R.id.back_imageView).apply {
      setOnClickedListener(object : HiveAnimationButton.OnClickedListener{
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

  private fun initCloseButton() {
    closeBtn = rootLayout.findViewById<HiveAnimationButton>(R.id.close_imageView).apply {
      setOnClickedListener(object : HiveAnimationButton.OnClickedListener{
        override fun onClick() {
          activity.finish()
        }
      })
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Applies the display-cutout setting once the view is attached to a window.
    Util.setDisplayCutoutNever(rootLayout)
    Util.setOnDisplayCutoutNever(rootLayout)
  }

  override fun onCreateView() {
    inflate(activity, R.layout.news_v2_fullscreen_view, this).apply {
      rootLayout = this as ViewGroup
      webView = findViewById(R.id.webView)
      initBackButton()
      initCloseButton()
    }

    (activity as? NewsV2Activity)?.apply {
      // Matching uses Locale.ROOT so a locale such as Turkish cannot turn "portrait" into a
      // dotted-İ form that misses "PORTRAIT"; the empty default and any other value use
      // Configuration.hiveOrientation.
      val od: HiveOrientation = when (orientation.uppercase(Locale.ROOT)) {
        "LANDSCAPE" -> HiveOrientation.LANDSCAPE
        "PORTRAIT" -> HiveOrientation.PORTRAIT
        "BOTH" -> HiveOrientation.ALL
        else -> Configuration.hiveOrientation
      }

      lockOrientation(Util.getSystemScreenOrientation(activity, od))
    }
  }
}
