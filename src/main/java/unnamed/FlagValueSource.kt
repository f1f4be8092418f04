/*
 * Returns a value chosen by the kind fixed at construction: kind 1 returns zzaic.b.get().zzf()
 * unchanged, and every other kind, including INT_SUPPLIER with kind 2, returns zzags.b.get().zzD()
 * converted to Int.
 */
package unnamed

import com.google.android.gms.internal.measurement.zzags
import com.google.android.gms.internal.measurement.zzaic
import com.google.android.gms.measurement.internal.zzfy
import kotlin.coroutines.Continuation

/**
 * A repeatable source for the underlying flag value.
 */
class FlagValueSource(private val kind: Int) : BooleanFlagSource {
    companion object {
        @JvmField
        val EMPTY_CONTINUATIONS = arrayOf<Continuation<Any>>()

        @JvmField
        val OBJECT_SUPPLIER = FlagValueSource(1)

        @JvmField
        val INT_SUPPLIER = FlagValueSource(2)
    }

    override fun get(): Any = when (kind) {
        1 -> {
            // The value read here is discarded.
            zzfy.a
            zzaic.b.get().zzf()
        }
        else -> {
            zzfy.a
            zzags.b.get().zzD().toInt()
        }
    }
}
