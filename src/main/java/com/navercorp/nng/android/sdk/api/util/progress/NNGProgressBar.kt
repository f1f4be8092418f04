/*
 * Progress bar that always spins indeterminately with the login_progress_large_holo drawable,
 * whether it is built in code or inflated from XML with attributes.
 */
package com.navercorp.nng.android.sdk.api.util.progress

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import com.veldevik.games.dv.R

class NNGProgressBar : ProgressBar {
    constructor(context: Context) : super(context) {
        isIndeterminate = true
        indeterminateDrawable = context.resources.getDrawable(R.drawable.login_progress_large_holo)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        isIndeterminate = true
        indeterminateDrawable = context.resources.getDrawable(R.drawable.login_progress_large_holo)
    }
}
