/*
 * Loads images into views through Glide, converts dp to pixels and builds handler registries from
 * keys. The companion holds shared singleton instances. get picks its source by code: 7 takes one
 * branch, and every other code, including 3 and 8, takes the other.
 */
package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.widget.ImageView
import com.google.android.gms.internal.consent_sdk.zzqp
import com.google.android.gms.internal.measurement.zzags
import com.google.android.gms.internal.measurement.zzaif
import com.google.android.gms.measurement.internal.zzfy
import java.util.Locale
import java.util.SortedSet

class ImageLoader(val code: Int) : zzqp, Identifiable {

    override fun get(): Any {
        // field read only; the value is not used
        zzfy.a
        return when (code) {
            7 -> zzags.b.get().u0()
            else -> zzaif.b.get().zzc()
        }
    }

    companion object {
        val NO_OWNER = SemaphoreToken("NO_OWNER")
        val LISTENERS = ListenerSet2()
        val NULL_HOLDER = NullHolder()
        val FACTORY_THREE = ImageLoader(3)
        val FACTORY_SEVEN = ImageLoader(7)
        val FACTORY_DEFAULT = ImageLoader(8)

        /**
         * A null url does nothing. The GIF path needs both isGif and a lowercased url containing
         * ".gif", so "photo.GIF" matches, but a GIF url with isGif false loads as a Bitmap.
         */
        fun loadImage(activity: Activity, url: String?, view: ImageView, isGif: Boolean) {
            if (url == null) {
                return
            }
            if (isGif && url.lowercase(Locale.getDefault()).contains(".gif")) {
                val manager = com.bumptech.glide.a.c(activity)
                ImageRequestBuilder(manager.glide, manager, GifImage::class.java, manager.context)
                    .applyOptions(ImageRequestManager.GIF_OPTIONS)
                    .load(url)
                    .into(view)
                return
            }
            val manager = com.bumptech.glide.a.c(activity)
            ImageRequestBuilder(manager.glide, manager, Bitmap::class.java, manager.context)
                .applyOptions(ImageRequestManager.BITMAP_OPTIONS)
                .load(url)
                .into(view)
        }

        /**
         * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
         * 27.5 + 0.5 = 28 px.
         */
        fun dpToPx(dp: Int, activity: Activity): Int = (
            dp * activity.resources.displayMetrics.density + 0.5f
            ).toInt()


        /**
         * Each key ends up in exactly one map. Non-repeating keys go to handlers with FACTORY_ONE,
         * repeating ones go to bindings with FACTORY_TWO, and the opposite map drops the key; a
         * null key fails checkNotNull.
         */
        fun buildRegistry(keys: Set<ConflationKey>): HandlerRegistry? {
            val registry = HandlerRegistry()
            registry.current = NULL_HOLDER
            for (key in keys) {
                Checks.checkNotNull(key, "key")
                val repeating = key.repeating
                val m = registry.bindings
                val parent = registry.handlers
                if (!repeating) {
                    m.remove(key)
                    parent[key] = HandlerRegistry.FACTORY_ONE
                } else if (repeating) {
                    parent.remove(key)
                    m[key] = HandlerRegistry.FACTORY_TWO
                } else {
                    Errors.throwIllegalArgument("key must be repeating")
                    return null
                }
            }
            return registry
        }


        /**
         * A SortedSet with no comparator counts as natural ordering; collections that are neither
         * sorted type never match.
         */
        fun hasSameOrdering(comparator: Comparator<*>, other: Collection<*>): Boolean =
            when (other) {
                is SortedSet<*> -> comparator == (other.comparator() ?: NaturalOrdering.INSTANCE)
                is SortedIterable<*> -> comparator == other.comparator()
                else -> false
            }


        fun screenHeightPx(activity: Activity): Int {
            return dpToPx(activity.resources.configuration.screenHeightDp, activity)
        }
    }
}
