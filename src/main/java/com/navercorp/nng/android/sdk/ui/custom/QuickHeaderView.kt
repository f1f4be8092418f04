/*
 * A LinearLayout that builds, once per instance, a RecyclerView scroll listener tied to itself
 * through QuickHeaderScrollListener and exposes it as onScrollListener.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import unnamed.QuickHeaderScrollListener

class QuickHeaderView : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    val onScrollListener: RecyclerView.OnScrollListener = QuickHeaderScrollListener(this)
}
