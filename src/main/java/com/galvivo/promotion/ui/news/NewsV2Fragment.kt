package com.galvivo.promotion.ui.news

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

/**
 * A tab page of the news screen. NewsV2Activity enables the back callback of the visible page
 * only, so that page takes the back press.
 */
abstract class NewsV2Fragment : Fragment() {
    val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    open fun onBackPressed() {
        activity?.finish()
    }
}
