/*
 * Measures the screen through the Context held in wrapped. Each method casts wrapped to Context
 * and asks for the window service. dpToPx scales through the display metrics. The two size methods
 * read the display's size and replace a failed or implausibly small reading with a fixed size.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

/** Screen measures of the context held in [wrapped] (the community SDK's CurrentScreen). */
class ClientHelper(
    @JvmField val wrapped: Any
) {

    /**
     * Shared holder for one instance; this class reads and writes it nowhere.
     */
    companion object {
        @JvmField
        var instance: ClientHelper? = null
    }

    /**
     * Throws ClassCastException if wrapped is not a Context.
     */
    fun dpToPx(dp: Float): Int {
        val displayMetrics = DisplayMetrics()
        val windowManager = (wrapped as Context).getSystemService(Context.WINDOW_SERVICE)
        if (windowManager != null) {
            (windowManager as WindowManager).defaultDisplay.getMetrics(displayMetrics)
            // For example, 16 dp at density 2.0 gives 32 px, and the result is rounded to the
            // nearest pixel.
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics))
        }
        // Reached only when the window service is null, so dpToPx never falls back the way the
        // size methods do.
        throw NullPointerException("null cannot be cast to non-null type android.view.WindowManager")
    }

    fun getScreenSize(): Point {
        val context = wrapped as Context
        var point: Point? = null
        // Every exception in the lookup, including the cast, is swallowed so that the fallback
        // below applies.
        try {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE)
                ?: throw NullPointerException("null cannot be cast to non-null type android.view.WindowManager")
            val display = (windowManager as WindowManager).defaultDisplay
            point = Point()
            display.getSize(point)
        } catch (ignore: Exception) {
        }
        // Any failure, or a width under 100 px, falls back to a fixed size; landscape gives
        // 800x480, otherwise 480x800.
        if (point == null || point.x < 100) {
            point = if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Point(800, 480)
            } else {
                Point(480, 800)
            }
        }
        return point
    }

    /**
     * Uses getRealSize, which counts the area taken by system bars, unlike getScreenSize;
     * otherwise it works the same way.
     */
    fun getRealScreenSize(): Point {
        val context = wrapped as Context
        var point: Point? = null
        try {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE)
                ?: throw NullPointerException("null cannot be cast to non-null type android.view.WindowManager")
            val display = (windowManager as WindowManager).defaultDisplay
            point = Point()
            display.getRealSize(point)
        } catch (ignore: Exception) {
        }
        // The fallback here matches getScreenSize: landscape gives 800x480, otherwise 480x800.
        if (point == null || point.x < 100) {
            point = if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Point(800, 480)
            } else {
                Point(480, 800)
            }
        }
        return point
    }
}
