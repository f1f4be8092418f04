/*
 * Fills one feed list row from a SimpleFeed: nickname, buff and comment counts, title, a relative
 * creation time, and an optional thumbnail with video and attachment-count badges. Every view
 * field is lateinit and must be assigned before bind runs. The divider is hidden for the last
 * item, and the root view is tagged with the feed id.
 */
package unnamed

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.navercorp.nng.android.sdk.api.entity.community.RepresentContentType
import com.navercorp.nng.android.sdk.api.entity.community.SimpleFeed

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class FeedItemViewHolder(view: View) : BaseViewHolder(view) {
    lateinit var rootView: ViewGroup
    lateinit var title: TextView
    lateinit var nick: TextView
    lateinit var createdAt: TextView
    lateinit var buffCount: TextView
    lateinit var commentCount: TextView

    lateinit var thumbOutline: View
    lateinit var bottomLine: View
    lateinit var thumbImage: ImageView
    lateinit var attachVideo: View
    lateinit var attachCount: TextView

    override fun bind(data: SimpleFeed?, isLast: Boolean) {
        // A null item returns before any view is touched, so the row keeps whatever it showed
        // before.
        if (data == null) {
            return
        }

        nick.text = Html.fromHtml(data.user?.nickname)

        // If feed is null, both counters show the text null, because toString on a null receiver
        // returns that string.
        buffCount.text = data.feed?.buff.toString()
        commentCount.text = data.feed?.commentCount.toString()

        bottomLine.visibility = if (isLast) View.GONE else View.VISIBLE

        data.feed?.let { feed ->
            rootView.tag = feed.feedId
            title.text = Html.fromHtml(feed.title)

            // createdDate is parsed as a compact timestamp in the default locale and time zone. A
            // null date leaves the time label empty.
            val date = feed.createdDate?.let {
                val oldFmt = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                oldFmt.parse(it)
            }

            val createdAts = StringBuffer()
            try {
                date?.let {
                    val now = Calendar.getInstance()
                    val diff = now.timeInMillis - it.time
                    // Age in whole seconds. A future date gives a negative value, which matches
                    // none of the ranges and falls through to the full date.
                    val ut = diff / 1000

                    // The ranges overlap, so the first match wins: 45 s shows just now, 150 s
                    // shows 2 minutes ago, 7200 s shows 2 hours ago, anything up to a year shows
                    // month.day, and older dates show year.month.day.
                    val fmt = when (ut) {
                        in 0..60 -> "방금"
                        in 0..60 * 60 -> "" + (ut / 60) + "분 전"
                        in 0..60 * 60 * 24 -> "" + (ut / 3600) + "시간 전"
                        in 0..60 * 60 * 24 * 365 -> SimpleDateFormat("MM.dd").format(it)
                        else -> SimpleDateFormat("yyyy.MM.dd").format(it)
                    }

                    createdAts.append(fmt)
                }
            } catch (ignored: Exception) {
            }

            createdAt.text = createdAts.toString()

            feed.representContent?.let {
                // This is true only when imageUrl is non-empty, so a null or empty string hides
                // the thumbnail.
                if (it.imageUrl?.isNotEmpty() == true) {
                    thumbImage.visibility = View.VISIBLE
                    thumbOutline.visibility = View.VISIBLE
                    ImageLoader.loadImage(ActivityHolder.currentActivity, it.imageUrl, thumbImage, false)
                } else {
                    thumbImage.visibility = View.GONE
                    thumbOutline.visibility = View.GONE
                }
                when (it.contentType) {
                    RepresentContentType.VIDEO -> attachVideo.visibility = View.VISIBLE
                    else -> attachVideo.visibility = View.GONE
                }
                // The badge shows only for more than one attachment, so a count of 1 hides it.
                if (it.count > 1) {
                    attachCount.text = it.count.toString()
                    attachCount.visibility = View.VISIBLE
                } else {
                    attachCount.visibility = View.GONE
                }
            } ?: run {
                // With no represent content, all four thumbnail and badge views are hidden.
                thumbImage.visibility = View.GONE
                attachCount.visibility = View.GONE
                attachVideo.visibility = View.GONE
                thumbOutline.visibility = View.GONE
            }
        }
    }
}
