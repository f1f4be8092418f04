/*
 * The companion holds two named SemaphoreToken sentinels, two shared instances, and static checks
 * for entries and counts. The instance side implements three interfaces through zza.
 */
package unnamed

import com.google.android.gms.internal.consent_sdk.zzqp
import com.google.android.gms.internal.fido.zzdz
import com.google.android.gms.internal.measurement.zzags
import com.google.android.gms.measurement.internal.zzfy
import kotlin.jvm.JvmField

class SentinelUtils : zzqp<Any?>, ValueProvider, zzdz<Any?>
{
    companion object {
        @JvmField
        val nullSentinel = SemaphoreToken("NULL")

        @JvmField
        val uninitializedSentinel = SemaphoreToken("UNINITIALIZED")

        @JvmField
        val instanceOne = SentinelUtils()

        @JvmField
        val instanceTwo = SentinelUtils()

        @JvmStatic
        fun checkEntryNotNull(keyObj: Any?,
                              valueObj: Any?) {
            // A null key always throws, with the value in the message. A null value is only
            // reported and does not throw.
            if (keyObj == null) {
                throw NullPointerException("null key in entry: null=${valueObj}")
            }
            else if (valueObj == null) {
                NullReporter.report("null value in entry: ", keyObj, "=null")
            }
        }

        @JvmStatic
        fun checkNonNegative(value:Int, message:String) {
            val valueStr = value.toString()
            // The message is built only on failure. For example, checkNonNegative(-2, "size")
            // throws IllegalArgumentException with "size cannot be negative but was: -2".
            require(value >= 0) { StringBuilder().append(message)
                .append(" cannot be negative but was: ").append(valueStr)
                .toString() }
        }
    }

    override fun zza(): Any? {
        @Suppress("UNUSED_VARIABLE")
        val flags: List<*> = zzfy.a
        return zzags.b.get().a0()
    }
}
