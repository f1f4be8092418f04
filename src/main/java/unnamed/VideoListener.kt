/*
 * Forwards video completion to the adapter's native ad callback when one is set; progress and
 * player errors are ignored.
 */
package unnamed

import com.fyber.inneractive.sdk.external.VideoContentListener

class VideoListener(private val adapter: InneractiveAdapter) : VideoContentListener {
    override fun onCompleted() {
        adapter.nativeAdCallback?.onVideoComplete()
    }

    override fun onProgress(current: Int, total: Int) {
    }

    @Deprecated("Deprecated in Java")
    override fun onPlayerError() {
    }
}
