package unnamed

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.g
import com.google.android.gms.common.api.internal.zabu
import com.google.android.gms.measurement.internal.zzlj

/**
 * One wrapper for several callback interfaces; each method casts wrapped to the type it needs, so
 * a call through the wrong interface throws ClassCastException.
 */
class ClientHelper(
    @JvmField val wrapped: Any
) : zabu, ClientEventListener, InstanceProvider {

    companion object {
        @JvmField
        var instance: ClientHelper? = null
    }

    override fun onEvent(origin: String?, name: String?, params: Bundle?) {
        val measurement = wrapped as zzlj
        // Only a null or empty origin is handled, by logging params under origin "auto" and name
        // "_err"; any other origin goes to ThrowUtils.throwIllegalState.
        if (TextUtils.isEmpty(origin)) {
            measurement.k("auto", "_err", params)
        } else {
            ThrowUtils.throwIllegalState("Unexpected call on client side")
        }
    }

    override fun b(bundle: Bundle?) {
        val client = wrapped as g
        val lock = client.m
        // b, c and d all take the lock held in client.m, so their updates to the client fields
        // never interleave.
        lock.lock()
        try {
            client.k = ConnectionResult.RESULT_SUCCESS
            client.g()
        } finally {
            lock.unlock()
        }
    }

    override fun c(cause: Int) {
        val client = wrapped as g
        val lock = client.m
        lock.lock()
        try {
            // Repeated calls alternate: the first sets l and reports suspension to d; the next
            // clears l, passes the cause to b and resets k and j.
            if (client.l) {
                client.l = false
                client.b.c(cause)
                client.k = null
                client.j = null
            } else {
                client.l = true
                client.d.onConnectionSuspended(cause)
            }
        } finally {
            lock.unlock()
        }
    }

    override fun d(result: ConnectionResult) {
        val client = wrapped as g
        val lock = client.m
        lock.lock()
        try {
            client.k = result
            client.g()
        } finally {
            lock.unlock()
        }
    }

    fun dpToPx(dp: Float): Int {
        val displayMetrics = DisplayMetrics()
        // "window" is Context.WINDOW_SERVICE.
        val windowManager = (wrapped as Context).getSystemService("window")
        if (windowManager != null) {
            (windowManager as WindowManager).defaultDisplay.getMetrics(displayMetrics)
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP; for example, 16 dp at density 2.0 gives 32
            // px, and the result is rounded to the nearest pixel.
            return Math.round(TypedValue.applyDimension(1, dp, displayMetrics))
        }
        ValueCodec.throwNullPointer("null cannot be cast to non-null type android.view.WindowManager")
        return 0
    }

    fun getScreenSize(): Point {
        val context = wrapped as Context
        var point: Point? = null
        try {
            val windowManager = context.getSystemService("window")
                ?: throw NullPointerException("null cannot be cast to non-null type android.view.WindowManager")
            val display = (windowManager as WindowManager).defaultDisplay
            point = Point()
            display.getSize(point)
        } catch (ignore: Exception) {
        }
        // Any failure, or a width under 100 px, falls back to a fixed size; orientation 2 is
        // landscape, giving 800x480, otherwise 480x800.
        if (point == null || point.x < 100) {
            point = if (context.resources.configuration.orientation == 2) {
                Point(800, 480)
            } else {
                Point(480, 800)
            }
        }
        return point
    }

    fun getRealScreenSize(): Point {
        val context = wrapped as Context
        var point: Point? = null
        try {
            val windowManager = context.getSystemService("window")
                ?: throw NullPointerException("null cannot be cast to non-null type android.view.WindowManager")
            val display = (windowManager as WindowManager).defaultDisplay
            point = Point()
            // getRealSize includes system decorations such as the navigation bar, unlike getSize
            // above.
            display.getRealSize(point)
        } catch (ignore: Exception) {
        }
        if (point == null || point.x < 100) {
            point = if (context.resources.configuration.orientation == 2) {
                Point(800, 480)
            } else {
                Point(480, 800)
            }
        }
        return point
    }

    /**
     * Builds a new ServiceConfig on every call; wrapped must be an ObjectHolder whose value is a
     * Context.
     */
    override fun get(): Any {
        return ServiceConfig(
            (wrapped as ObjectHolder).value as Context,
            ServiceSettings(),
            ServiceOption(1)
        )
    }
}
