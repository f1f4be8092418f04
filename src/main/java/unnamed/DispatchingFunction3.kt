/*
 * A single function object whose invoke routes to one of four calls chosen by kind. It casts
 * target and the argument to the types that call needs.
 */
package unnamed

import android.content.Context
import androidx.datastore.preferences.SharedPreferencesMigration
import com.inmobi.ads.InMobiNative
import com.inmobi.media.Hd
import com.inmobi.media.v6
import com.inmobi.sdk.InMobiSdk

class DispatchingFunction3(
    val target: Any?,
    val kind: Int
  ) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
      return when (kind) {
        // A wrong runtime type for target or p1 in any branch throws ClassCastException.
        0 -> Hd.b(target as Hd, p1 as InMobiNative)
        1 -> InMobiSdk.b(target as Context, p1 as String)
        2 -> {
          // Kind 2 returns a one-element list holding a SharedPreferencesMigration built from the
          // context and config.name.
          val config = target as MigrationConfig
          (p1 as Context).let { listOf(SharedPreferencesMigration(it, config.name)) }
        }
        else -> v6.a(target as v6, p1 as String)
      }
    }
  }
