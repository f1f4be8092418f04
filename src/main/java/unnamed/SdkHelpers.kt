/*
 * Gathers unrelated helpers in one class. Instance members implement the listed interfaces:
 * building a credential, scaled-length parsing, stack-trace trimming and a value that depends on
 * level. The companion holds shared instances that differ only in level, along with an HTTP
 * service factory, two flow builders and precondition checks. The checks build their messages
 * through Formatter.format and badPositionMessage, and only after a check has failed. They hand
 * those messages to the Failures, IndexErrors, StateErrors and ThrowUtils helpers. The only
 * mutable shared state is lastInstance.
 */
package unnamed

import com.google.android.gms.internal.consent_sdk.zzqp
import com.google.android.gms.internal.measurement.zzags
import com.google.android.gms.internal.measurement.zzaic
import com.google.android.libraries.play.games.internal.zzao

import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.BuilderInference
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.ProducerScope

/**
 * level chooses zza's branch; the shared instances use levels 1, 2, 3, 8 and 9, and only 8 takes
 * its own branch.
 */
class SdkHelpers(@JvmField val level: Int) : ValueParser, zzqp, StackTraceFilter, ServiceHolder, Identifiable {
    /**
     * Each call returns a new CredentialImpl whose type is set to DEFAULT.
     */
    override fun createCredential(caller: zzao): Any {
        val credential: Credential = CredentialImpl()
        credential.type = CredentialType.DEFAULT
        return credential
    }

    /**
     * Reads a float and multiplies it by scaleFactor, then rounds with Math.round, so 1.25 at
     * scale 2 gives 3 because halves round up. An IOException from the read propagates.
     */
    @Throws(IOException::class)
    override fun scaledLength(responseType: JsonReader2, scaleFactor: Float): Any = Math.round(JsonUtils.readFloat(responseType) * scaleFactor)

    /**
     * A trace of at most 1024 frames comes back as the same array. For 2000 frames, a new array
     * keeps indices 0-511 and then 1488-1999, so the middle 976 frames are dropped.
     */
    override fun filter(frames: Array<StackTraceElement>): Array<StackTraceElement> {
        return if (frames.size <= 1024) {
            frames
        } else {
            // Keep first and last stack frames, drop rest
            val elements = arrayOfNulls<StackTraceElement>(1024)
            System.arraycopy(frames, 0, elements, 0, 512)
            System.arraycopy(frames, frames.size - 512, elements, 512, 512)
            // The cast holds because the two copies fill all 1024 slots.
            @Suppress("UNCHECKED_CAST")
            elements as Array<StackTraceElement>
        }
    }

    /**
     * Level 8 returns zzaic.b.get().zzb(); every other level returns zzags.b.get().b0() converted
     * to Int.
     */
    override fun zza(): Any {
        return when (level) {
            8 -> zzaic.b.get().zzb()
            else -> zzags.b.get().b0().toInt()
        }
    }

    override fun zzb() {}

    public companion object {
        /**
         * Reading this before anything assigns it throws UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var lastInstance: SdkHelpers

        @JvmField
        val REUSABLE_INTERCEPTOR_PROVIDER: SdkHelpers = SdkHelpers(1)

        @JvmField
        val RELEASE_EXECUTOR: SdkHelpers = SdkHelpers(2)

        @JvmField
        val PROXY_API_CLIENT: SdkHelpers = SdkHelpers(3)

        @JvmField
        val loadTexture: ArrayPool = ArrayPool()

        @JvmField
        val DATA_DECODER: SdkHelpers = SdkHelpers(8)

        @JvmField
        val TEXTURE_PROVIDER: SdkHelpers = SdkHelpers(9)

        @JvmStatic
        fun createRetrofitService(
            meta: HttpRequest,
        ): Any {
            // The base URL joins the lowercased scheme, "://" and the host, using the CURRENT
            // override when present and defaultHost otherwise. The cast to ApiDomain throws
            // ClassCastException for any other domain type.
            val scheme = meta.scheme
            val domain = meta.domain
            val builder = HttpUrl.Builder()
            val apiDomain = domain as ApiDomain
            val host = apiDomain.hostOverrides[HostOverrideKeys.CURRENT] ?: apiDomain.defaultHost
            builder.baseUrl(
                StringBuilder(scheme.toString().lowercase(Locale.getDefault()))
                    .append("://")
                    .append(host)
                    .toString(),
            )
            val config = apiDomain.clientConfig
            builder.callAdapterFactories.add(config.callAdapterFactory())
            builder.converterFactories.add(config.converterFactory())
            val clientBuilder = HttpClient.Builder()
            val unit = TimeUnit.MILLISECONDS
            // All three timeouts are 20000 ms. Connect goes through the builder method, while read
            // and write are assigned after conversion with Durations.toMillis.
            clientBuilder.connectTimeout(20000L, unit)
            clientBuilder.readTimeout = Durations.toMillis(20000L, unit)
            clientBuilder.writeTimeout = Durations.toMillis(20000L, unit)
            val interceptors = clientBuilder.interceptors
            // DomainInterceptor is added before the config's interceptors, so it comes first in
            // the list.
            interceptors.add(DomainInterceptor(domain))
            for (interceptor in config.interceptors()) {
                interceptors.add(interceptor)
            }
            builder.client = HttpClient(clientBuilder)
            return builder.build().create(meta.apiClass)
        }

        /**
         * Assumes the position is already bad. A negative idx is reported first; otherwise a
         * negative size goes to Failures.throwIllegalArgument, and null comes back only if that
         * call returns. Anything else is reported as idx greater than size.
         */
        @JvmStatic
        fun badPositionMessage(
            idx: Int,
            size: Int,
            desc: String,
        ): String? {
            // This method is only called for failures.
            return if (idx < 0) {
                Formatter.format("%s (%s) must not be negative", desc, idx)
            } else if (size < 0) {
                Failures.throwIllegalArgument(AlarmKeys.concat(size, "negative size: "))
                null
            } else { // index > size
                Formatter.format("%s (%s) must not be greater than size (%s)", desc, idx, size)
            }
        }

        /**
         * Both flow builders pass an empty context, -2 and OverflowStrategy.SUSPEND; they differ
         * only in whether a ChannelFlow or a CallbackFlow is returned.
         */
        @JvmStatic
        fun <T> channelFlowOf(@BuilderInference block: suspend ProducerScope<T>.() -> Unit): ChannelFlow<T> =
            ChannelFlow(block, EmptyCoroutineContext, -2, OverflowStrategy.SUSPEND)

        @JvmStatic
        fun <T> callbackFlowOf(@BuilderInference block: suspend ProducerScope<T>.() -> Unit): CallbackFlow<T> =
            CallbackFlow(block, EmptyCoroutineContext, -2, OverflowStrategy.SUSPEND)

        /**
         * Each check returns at once when its condition holds, so the message is formatted only on
         * failure.
         */
        @JvmStatic
        fun checkArgumentLong(errorMessageArg: Long, expression: Boolean, errorMessageTemplate: String) {
            if (expression) return
            Failures.throwIllegalArgument(Formatter.format(errorMessageTemplate, errorMessageArg))
        }

        @JvmStatic
        fun checkArgumentMessage(errorMessage: String, expression: Boolean) {
            if (expression) return
            Failures.throwIllegalArgument(errorMessage)
        }

        @JvmStatic
        fun checkArgument(expression: Boolean) {
            if (expression) return
            // Unlike the other argument checks, this failure carries no message and goes to
            // StateErrors.fail.
            StateErrors.fail()
        }

        @JvmStatic
        fun checkArgumentFormatted(expression: Boolean, errorMessageTemplate: String, errorMessageArgs: Any?) {
            if (expression) return
            Failures.throwIllegalArgument(Formatter.format(errorMessageTemplate, errorMessageArgs))
        }

        /**
         * Valid indices run from 0 up to but not including size, so index 5 with size 5 fails with
         * "index (5) must be less than size (5)". A negative index is reported before a negative
         * size.
         */
        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            when {
                index < 0 || index >= size -> {
                    throw IndexOutOfBoundsException(
                        if (index < 0) {
                            Formatter.format("%s (%s) must not be negative", "index", index)
                        } else if (size < 0) {
                            Failures.throwIllegalArgument(AlarmKeys.concat(size, "negative size: "))
                            return
                        } else { // index >= size
                            Formatter.format("%s (%s) must be less than size (%s)", "index", index, size)
                        },
                    )
                }
            }
        }

        @JvmStatic
        fun checkNotNullFormatted(reference: CheckedReference?, errorMessageTemplate: String, errorMessageArgs: Any?) {
            if (reference != null) return
            Failures.throwNullPointer(Formatter.format(errorMessageTemplate, errorMessageArgs))
        }

        @JvmStatic
        fun checkNotNull(reference: Any?, errorMessage: String) {
            if (reference != null) return
            Failures.throwNullPointer(errorMessage)
        }

        /**
         * Unlike checkElementIndex, an index equal to size passes, so index 5 with size 5 is
         * accepted. Failing positions are described by badPositionMessage.
         */
        @JvmStatic
        fun checkPositionIndex(index: Int, size: Int) {
            when {
                index < 0 || index > size -> {
                    IndexErrors.throwIndexOutOfBounds(badPositionMessage(index, size, "index"))
                }
            }
        }

        /**
         * Requires 0 <= start <= end <= size. start is judged first, then end, and the ordering
         * message appears only when both lie within 0..size. For example, start 3, end 1, size 5
         * gives "end index (1) must not be less than start index (3)".
         */
        @JvmStatic
        fun checkPositionIndexes(start: Int, end: Int, size: Int) {
            when {
                start < 0 || end < start || end > size -> {
                    throw IndexOutOfBoundsException(
                        if (start < 0 || start > size) {
                            badPositionMessage(start, size, "start index")
                        } else if (end < 0 || end > size) {
                            badPositionMessage(end, size, "end index")
                        } else {
                            Formatter.format(
                                "end index (%s) must not be less than start index (%s)",
                                end,
                                start,
                            )
                        },
                    )
                }
            }
        }

        /**
         * State checks send failures through ThrowUtils.throwIllegalState rather than Failures.
         */
        @JvmStatic
        fun checkState(expression: Boolean, errorMessage: String) {
            if (expression) return
            ThrowUtils.throwIllegalState(errorMessage)
        }

        @JvmStatic
        fun checkStateFormatted(expression: Boolean, errorMessageTemplate: String, errorMessageArgs: Any?) {
            if (expression) return
            ThrowUtils.throwIllegalState(Formatter.format(errorMessageTemplate, errorMessageArgs))
        }
    }
}
