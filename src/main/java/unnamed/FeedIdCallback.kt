/*
 * Runs the stored callback only when the result is a FeedId whose id is above zero.
 */
package unnamed

import com.navercorp.nng.android.sdk.api.entity.community.FeedId

class FeedIdCallback(
  val callback: () -> Unit
) : ActivityHolder<Any>(0) {
  override fun onSuccess(result: Any) {
      val feedId = result as FeedId
      if (feedId.getFeedId() > 0L) {
          callback()
      }
  }
}
