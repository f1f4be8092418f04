/*
 * Implements several interfaces with fixed behavior. resolve returns null for every namespace and
 * key, and zza returns zzags.b.get().y0() as an Int. The companion offers three separate instances
 * and wrap, which stores a value in a new ValueHolder.
 */
package unnamed

import com.google.android.gms.internal.consent_sdk.zzqp
import com.google.android.gms.internal.measurement.zzags
import com.google.android.gms.internal.stats.zze

class SharedFlagSource : zzqp, ValueResolver, FlagSource, zze {
    companion object {
        @JvmField
        val INSTANCE = SharedFlagSource()

        @JvmField
        val ALT_INSTANCE = SharedFlagSource()

        @JvmField
        val THIRD_INSTANCE = SharedFlagSource()

        @JvmStatic
        fun wrap(value: Any?): ValueHolder<Any?> {
            return ValueHolder<Any?>().apply { this.value = value }
        }
    }

    override fun resolve(namespace: String, key: String): String? {
        return null
    }

    override fun zza(): Any {
        return zzags.b.get().y0().toInt()
    }
}
