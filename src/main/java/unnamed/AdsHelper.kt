/*
 * Gathers several unrelated helpers behind one class whose integer code is fixed at construction.
 * As a task continuation it turns a finished task into its Bundle result or an IOException, and as
 * a result mapper it always yields a one-value START flow. The companion turns ad error types into
 * message strings. It also keeps a shared multiple-ads flag that enableMultipleAds sets and
 * restrictMultipleAds reads, so the bundle value only counts if enableMultipleAds runs first.
 */
package unnamed

import dramerex.AdError2
import dramerex.AdErrorCode
import dramerex.CauseAdError
import dramerex.ConfigAdError
import dramerex.ExceptionAdError
import dramerex.GenericAdError
import dramerex.InternalAdError
import dramerex.LoadAdError
import dramerex.MessageAdError
import dramerex.RenderAdError
import dramerex.UrlAdError
import dramerex.WebViewHttpError
import dramerex.WebViewTerminatedError
import android.os.Bundle
import android.util.Log
import com.google.android.gms.internal.measurement.zzags
import com.google.android.gms.measurement.internal.zzfy
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import java.io.IOException
import java.lang.reflect.InvocationTargetException

class AdsHelper(val code: Int) : ResultMapper, Continuation<Any?, Any?>, Identifiable {

    override fun map(request: RpcRequest): Flow<SharingCommand> = SingleValueFlow(SharingCommand.START)

    /**
     * A successful task's result is cast to Bundle?. A failed one is logged at DEBUG under tag
     * "Rpc" when that level is enabled, then rethrown as IOException("SERVICE_NOT_AVAILABLE") with
     * the task's exception as its cause.
     */
    override fun then(task: Task<Any?>): Any? =
        if (task.isSuccessful) {
            task.result as Bundle?
        } else {
            if (Log.isLoggable("Rpc", 3)) {
                Log.d("Rpc", "Error making request: ".plus(task.exception.toString()))
            }
            throw IOException("SERVICE_NOT_AVAILABLE", task.exception)
        }

    /**
     * Only code 2 gets a custom name; FOUR and FIVE fall back to the default string.
     */
    override fun toString(): String = when (code) {
        2 -> "SharingStarted.Eagerly"
        else -> super.toString()
    }

    override fun get(): Any? {
        // field read only; the value is not used
        zzfy.a
        return zzags.b.get().w()
    }

    companion object {
        val FOUR = AdsHelper(4)
        val FIVE = AdsHelper(5)
        var multipleAdsEnabled: Boolean = false

        /**
         * Checks run in order and the first match wins, so any error with code INTERNAL_ERROR
         * gives "Internal error." whatever its type; types not listed are reported and give null.
         */
        fun messageOf(error: AdError2): String? = when {
            error.errorCode() == AdErrorCode.INTERNAL_ERROR -> "Internal error."
            error is InternalAdError -> "Internal error."
            error is WebViewHttpError -> Concat.build(error.statusCode, "WebView HTTP error ", ": ", error.description, " on url: ")
                .append(error.url)
                .toString()
            error is WebViewTerminatedError -> "The system WebView required for this operation was terminated."
            error is MessageAdError -> error.message
            error is ExceptionAdError -> error.message ?: error.exception.toString()
            error is CauseAdError -> error.cause.toString()
            error is GenericAdError -> error.toString()
            error is UrlAdError -> error.message
            error is LoadAdError -> error.message
            error is RenderAdError -> error.message
            error is ConfigAdError -> error.message
            else -> {
                Unreachable.report()
                null
            }
        }

        /** Reports the first null among the first [count] items. */
        fun checkElements(count: Int, items: Array<Any?>) {
            // count must not exceed items.size, since indexing past it throws.
            for (index in 0 until count) {
                if (items[index] == null) {
                    Errors.throwNullPointer(IndexLabels.format(index, "at index "))
                    break
                }
            }
        }

        fun enableMultipleAds(bundle: Bundle) {
            // This only ever sets the flag and never clears it, and only for a string value of
            // exactly "true".
            if (bundle.containsKey("enable_multiple_ads_per_unit") && bundle.getString("enable_multiple_ads_per_unit") == "true") {
                multipleAdsEnabled = true
            }
        }

        fun restrictMultipleAds(): Boolean {
            var restrict = false
            // Reads a boolean setting from the adapter settings singleton by reflection, with
            // false as the default. Any of the caught failures leaves restrict false, and the
            // shared flag from enableMultipleAds can still make the result true.
            try {
                val getInstance = Class.forName(
                    "com.google.android.gms.ads.internal.adaptersettings.AdapterSettings",
                ).getDeclaredMethod("getInstance")
                getInstance.isAccessible = true
                val settings = getInstance.invoke(null)
                val getBoolean = settings.javaClass.getDeclaredMethod(
                    "getBoolean",
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                )
                getBoolean.isAccessible = true
                restrict = getBoolean.invoke(
                    settings,
                    "adapter:mintegral_android_restrict_multiple_ads",
                    false,
                ) as Boolean
            } catch (_: ClassNotFoundException) {
            } catch (_: NoSuchMethodException) {
            } catch (_: IllegalAccessException) {
            } catch (_: InvocationTargetException) {
            } catch (_: NullPointerException) {
            }
            return restrict || multipleAdsEnabled
        }
    }
}
