package com.veldevik.os

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** The entry point that Glide's annotation processor makes for the app's module (HbrwGlideModule). */
object GlideApp {
    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)
}
