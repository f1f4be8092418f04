/*
 * Collects stateless helpers used around ad loading and display: converting between pixels and
 * density-independent units with the context's display metrics, and turning a key-to-JSON map from
 * an ad response into one zy value. It also matches URLs against per-method include and exclude
 * regex lists, and handles files, base64, gzip payloads and thread-pool sizing. Companion members
 * share only the default instances created when the companion initializes, and no helper keeps
 * state between calls. Instances serve as an AdActivity delegate that installs an empty
 * LinearLayout as content on creation and leave filling it, plus several state-comparison
 * callbacks, to subclasses.
 */
package unnamed

import dramerex.ds1
import dramerex.et
import dramerex.ex0
import dramerex.hc
import dramerex.jm
import dramerex.ks3
import dramerex.m33
import dramerex.mc
import dramerex.n03
import dramerex.tn1
import dramerex.yr
import dramerex.yy
import dramerex.zb
import dramerex.zy
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import com.google.android.gms.common.util.IOUtils
import com.google.android.gms.internal.fido.zzfu
import com.google.android.gms.internal.play_billing.zzo
import com.google.android.libraries.ads.mobile.sdk.common.AdActivity
import com.google.common.io.BaseEncoding
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.ironsource.adqualitysdk.sdk.StringFog
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Subclasses supply populateLayout and the comparison and state-change callbacks; the secondary
 * constructor ignores its argument and delegates to the no-argument constructor.
 */
abstract class AdUtils() : AdActivityDelegate, zzfu {
    constructor(variant: Int) : this()

    /**
     * Default collaborators are created once when the companion initializes and exposed as static
     * fields for Java callers.
     */
    companion object {
        @JvmField
        val emptyLogger: EmptyLogger = EmptyLogger()

        @JvmField
        val defaultParser: DefaultParser = DefaultParser()

        @JvmField
        val defaultDispatcher: DefaultDispatcher = DefaultDispatcher(1)

        @JvmField
        val defaultSerializer: DefaultSerializer = DefaultSerializer()

        @JvmField
        val defaultClock: DefaultClock = DefaultClock()

        @JvmField
        val defaultLoader: DefaultLoader = DefaultLoader()

        @JvmStatic
        fun getListAt(i: Int, list: MutableList<*>): MutableList<*>? {
            return if (list.size > i && isInstanceAt(list, i, MutableList::class.java))
                castAt(list, i, MutableList::class.java) as MutableList<*>?
            else
                ArrayList<Any?>()
        }

        @JvmStatic
        fun dpToPx(context: Context, dp: Int): Int {
            return ceil(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), getDisplayMetrics(context))
            ).toInt()
        }

        @JvmStatic
        fun createDefaultComponents(): ks3 {
            return ks3(n03(), tn1(), m33(), zb())
        }

        @JvmStatic
        fun parseAdResponse(responseMap: HashedKey?, adLoaderConfig: ex0?): zy {
            var adRequestPostBody = ""
            var adRequestUrl = ""
            var adResponseBody = ""
            var adResponseHeaders = HashedKey()
            var biddingData = HashedKey()
            var publicError: et? = null
            var gwsQueryId = ""
            var inspectorExtras = HashedKey()
            var isIdless = false
            var latency = 0L
            var maxParallelRenderers = 1
            val noFillUrls = ArrayList<Uri>()
            var refreshInterval: Duration = Duration.ZERO
            // Defaults to one second below zero, while refreshInterval defaults to zero; a
            // refresh_load_delay_time_interval key in the response replaces it.
            var refreshLoadDelayTimeInterval: Duration = Duration.ZERO - 1.toDuration(DurationUnit.SECONDS)
            var responseCode = 0
            var responseExtras = HashedKey()
            var adapterResponseReplacementKey = ""
            var throttleConfiguration: HashedKey? = null
            var analyticsQueryAdEventId = ""
            var isPersistentAdEnabled = false
            var isCrossProcessAdEnabled = false
            var fullScreenTriggerSetting = yy.ON_CREATE
            var backendQueryId = ""

            if (responseMap != null) {
                for ((key, jsonElement) in responseMap.map) {
                    // Interval keys carry whole seconds: a refresh_interval of 30 becomes a
                    // 30-second Duration, and a negative number becomes a negative Duration.
                    when (key) {
                        "adRequestUrl" -> adRequestUrl = jsonElement.asString()
                        "adRequestPostBody" -> adRequestPostBody = jsonElement.asString()
                        "latency" -> latency = jsonElement.asLong()
                        "gws_query_id" -> gwsQueryId = jsonElement.asString()
                        "backend_query_id" -> backendQueryId = jsonElement.asString()
                        "response_code" -> responseCode = jsonElement.asInt()
                        "is_idless" -> isIdless = jsonElement.asBoolean()
                        "max_parallel_renderers" -> maxParallelRenderers = jsonElement.asInt()
                        "adapter_response_replacement_key" -> adapterResponseReplacementKey = jsonElement.asString()
                        "analytics_query_ad_event_id" -> analyticsQueryAdEventId = jsonElement.asString()
                        "is_persistent_ad_enabled" -> isPersistentAdEnabled = jsonElement.asBoolean()
                        "is_cross_process_ad_enabled" -> isCrossProcessAdEnabled = jsonElement.asBoolean()
                        "refresh_interval" -> refreshInterval = jsonElement.asInt().toDuration(DurationUnit.SECONDS)
                        "refresh_load_delay_time_interval" ->
                            refreshLoadDelayTimeInterval = jsonElement.asInt().toDuration(DurationUnit.SECONDS)
                        "bidding_data" -> {
                            biddingData = getSafeFromJson(jsonElement, biddingData)
                        }

                        "adResponseBody" -> adResponseBody = jsonElement.asString()
                        "adResponseHeaders" -> {
                            adResponseHeaders = getSafeFromJson(jsonElement, adResponseHeaders)
                        }

                        "public_error" -> {
                            publicError = null
                            // A JSON null or a failed parse leaves publicError null; a missing
                            // code or description is recorded through ErrorTracker instead of
                            // being thrown.
                            if (jsonElement !is JsonNullElement) {
                                try {
                                    val obj = jsonElement.asObject()
                                    val code = obj.getNumber("code").asInt()
                                    val message = ds1.a(obj, "description")
                                    publicError = et(code, message)
                                } catch (e: Exception) {
                                    // Falls back to the exception class name when the message is
                                    // null, so a message entry is always added.
                                    ErrorTracker.track(e).messages.add(e.message ?: e.javaClass.name)
                                }
                            }
                        }

                        "response_info_extras" -> responseExtras = jsonElement.asObject()
                        "throttle_configuration" -> throttleConfiguration = ds1.a(jsonElement)
                        "inspector_ad_transaction_extras" -> {
                            inspectorExtras = getSafeFromJson(jsonElement, inspectorExtras)
                        }

                        "nofill_urls" -> {
                            // Each array item is read as a string and parsed; only non-null Uris
                            // are kept, in array order, and duplicates are kept as they are.
                            for (element in jsonElement.asArray().items) {
                                val urlString = (element as JsonElement).asString()
                                val uri = Uri.parse(urlString)
                                if (uri != null) {
                                    noFillUrls.add(uri)
                                }
                            }
                        }
                    }
                }
            }

            // The config lookup is given "create" as its default; with no adLoaderConfig the
            // trigger stays ON_CREATE.
            val triggerString =
                adLoaderConfig?.a("gads:fullscreen_on_show_trigger", "create", yr.o) as String?

            if (triggerString != null) {
                // A trigger string that is not a key of yy.c also falls back to ON_CREATE.
                fullScreenTriggerSetting = (yy.c[triggerString] as yy?) ?: yy.ON_CREATE
            }

            // Argument order must match zy's constructor: adapterResponseReplacementKey comes
            // first, and throttleConfiguration sits between isPersistentAdEnabled and
            // isCrossProcessAdEnabled.
            return zy(
                adapterResponseReplacementKey,
                adRequestPostBody,
                adRequestUrl,
                adResponseBody,
                adResponseHeaders,
                biddingData,
                publicError,
                gwsQueryId,
                inspectorExtras,
                isIdless,
                latency,
                maxParallelRenderers,
                noFillUrls,
                refreshInterval,
                refreshLoadDelayTimeInterval,
                responseCode,
                responseExtras,
                analyticsQueryAdEventId,
                isPersistentAdEnabled,
                throttleConfiguration,
                isCrossProcessAdEnabled,
                fullScreenTriggerSetting,
                backendQueryId
            )
        }

        // Reads the element as an object, else parses its string form; keeps the fallback when both fail.
        private fun getSafeFromJson(jsonElement: JsonElement, fallback: HashedKey): HashedKey {
            return ds1.a(jsonElement) ?: try {
                Gson().fromJson(jsonElement.asString(), HashedKey::class.java)
            } catch (e: Exception) {
                // Logging here rather than rethrowing keeps one malformed nested object from
                // aborting the whole parseAdResponse loop.
                ErrorTracker.track(e).messages.add(e.message ?: e.javaClass.name)
                null
            } ?: fallback
        }

        @JvmStatic
        fun getContentSizeDp(activity: Activity): Pair<Int, Int> {
            val window = activity.window
            val content = window?.findViewById<View?>(android.R.id.content)

            val (widthPx, heightPx) = if (content != null) {
                Pair(content.width, content.height)
            } else {
                Pair(0, 0)
            }

            val widthDp = (widthPx / activity.resources.displayMetrics.density).roundToInt()
            val heightDp = (heightPx / activity.resources.displayMetrics.density).roundToInt()

            return Pair(widthDp, heightDp)
        }

        @JvmStatic
        fun logEvent(sceneInfo: SceneInfo, vararg pairs: android.util.Pair<*, *>) {
            val entries = HashMap<Any, Any>(pairs.size)
            for (pair in pairs) {
                entries[pair.first!!] = pair.second!!
            }

            val logEvent = EventRecord()
            // Maps actionType 1 to 8 onto event names; any other value throws
            // NullPointerException, so nothing is reported for it.
            val eventType = when (sceneInfo.actionType) {
                1 -> "scene_enter"
                2 -> "click"
                3 -> "exposure"
                4 -> "occur"
                5 -> "perform"
                6 -> "postback"
                7 -> "search"
                8 -> "create"
                else -> throw NullPointerException()
            }

            val params = logEvent.params
            params["action_id"] = eventType
            params["scene_id"] = sceneInfo.sceneId
            params["classifier"] = sceneInfo.classifier
            logEvent.extras.putAll(entries)
            // Reporting happens only after params and extras are both filled.
            logEvent.report(2)
        }

        @JvmStatic
        fun findMatchingValue(message: jm, currentUrl: String, methodName: String): String {
            val rules = message.y()[methodName.lowercase()] as mc?
            if (rules != null) {
                for (rule in rules.v() as Iterable<hc>) {
                    // Each pattern is compiled anew on every call, and an invalid pattern throws
                    // PatternSyntaxException out of this method.
                    val matchInclude = (rule.x() as List<String>).any { pattern ->
                        val regex = Regex(pattern)
                        regex.matches(currentUrl.lowercase())
                    }
                    if (matchInclude) {
                        val matchExclude = (rule.w() as Iterable<String>).any { pattern ->
                            val regex = Regex(pattern)
                            regex.matches(currentUrl.lowercase())
                        }
                        if (!matchExclude) {
                            return rule.v().lowercase()
                        }
                    }
                }
            }

            return ""
        }

        @JvmStatic
        fun getContentTopBottomDp(activity: Activity): Pair<Int, Int> {
            val window = activity.window
            val content = window?.findViewById<View?>(android.R.id.content)

            val (topPx, bottomPx) = if (content != null) {
                Pair(content.top, content.bottom)
            } else {
                Pair(0, 0)
            }

            val density = activity.resources.displayMetrics.density
            val topDp = (topPx / density).roundToInt()
            val bottomDp = (bottomPx / density).roundToInt()

            return Pair(topDp, bottomDp)
        }

        @JvmStatic
        fun ensureDirectory(dir: File, deleteFile: Boolean) {
            if (deleteFile && dir.exists() && !dir.isDirectory) {
                dir.delete()
            }
            if (!dir.exists()) {
                dir.mkdirs()
            }
        }

        @JvmStatic
        fun decodeBase64(input: String, urlSafe: Boolean): ByteArray? {
            val encoding: BaseEncoding = if (urlSafe) {
                // Use the encoding without padding when it has a padding character.
                val base = BaseEncoding.b
                if (base.e != null) base.h(base.d, null) else base
            } else {
                BaseEncoding.a
            }
            val decoded = encoding.a(input)

            if (decoded.isEmpty() && input.isNotEmpty()) {
                AdsLog.log("Unable to decode " + input)
                return null
            }

            return decoded
        }

        @JvmStatic
        fun deleteRecursively(file: File): Boolean {
            var success = true
            if (file.exists()) {
                val children = file.listFiles()
                if (children != null) {
                    for (child in children) {
                        if (child != null && deleteRecursively(child) && success) {
                            success = true
                        } else {
                            success = false
                        }
                    }
                }
                if (!file.delete()) {
                    success = false
                }
            }
            return success
        }

        @JvmStatic
        fun configureThreadPool(threadPoolExecutor: ThreadPoolExecutor, maxThreads: Int, config: ex0) {
            val keepAliveTime = config.a(
                "gad:thread_keep_alive_time",
                makeDuration(10, DurationUnit.SECONDS, "gad:thread_keep_alive_time"),
                yr.j
            ) as Duration
            threadPoolExecutor.setKeepAliveTime(keepAliveTime.inWholeMilliseconds, TimeUnit.MILLISECONDS)
            // ThreadPoolExecutor throws IllegalArgumentException when the core size would exceed
            // the maximum, so growing raises the maximum first and shrinking lowers the core
            // first; e.g., going from 4 to 8 sets maximum then core, and from 8 to 4 sets core
            // then maximum.
            if (maxThreads > threadPoolExecutor.maximumPoolSize) {
                threadPoolExecutor.maximumPoolSize = maxThreads
                threadPoolExecutor.corePoolSize = maxThreads
            } else {
                threadPoolExecutor.corePoolSize = maxThreads
                threadPoolExecutor.maximumPoolSize = maxThreads
            }
        }

        @JvmStatic
        fun toDpRect(context: Context, dp: Rect): Rect {
            val left = (dp.left / getDisplayMetrics(context).density).roundToInt()
            val top = (dp.top / context.resources.displayMetrics.density).roundToInt()
            val right = (dp.right / context.resources.displayMetrics.density).roundToInt()
            val bottom = (dp.bottom / context.resources.displayMetrics.density).roundToInt()
            return Rect(left, top, right, bottom)
        }

        @JvmStatic
        fun writeBytesToFile(file: File, data: ByteArray): Boolean {
            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(file)
                // On API 34 and above the file is marked read-only after the stream is already
                // open, so this write still goes through, while later opens for writing can be
                // refused.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    file.setReadOnly()
                }
                fos.write(data)
                fos.flush()
                IOUtils.a(fos)
                return true
            } catch (e: IOException) {
                IOUtils.a(fos)
                return false
            } catch (t: Throwable) {
                IOUtils.a(fos)
                throw t
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun decompressGzip(input: ByteArray): ByteArray? {
            val maxDecompressedBytes = 64L * 1024 * 1024

            if (input.isEmpty()) return input

            if (input.size >= 4) {
                // The last four bytes of a gzip stream hold the uncompressed size (little-endian, mod 2^32).
                val len = input.size
                // e.g., trailing bytes 00 10 00 00 give 0x00001000, a declared size of 4096 bytes.
                val declaredSize: Long = (input[len - 4].toLong() and 0xFF) or
                    ((input[len - 3].toLong() and 0xFF) shl 8) or
                    ((input[len - 2].toLong() and 0xFF) shl 16) or
                    ((input[len - 1].toLong() and 0xFF) shl 24)
                // The cap bounds the output allocation, and since declaredSize can reach 2^32 - 1
                // it also keeps toInt from overflowing.
                if (declaredSize <= maxDecompressedBytes) {
                    // Read exactly the declared number of bytes; a short read or leftover data means a bad payload.
                    val outputSize = declaredSize.toInt()
                    GZIPInputStream(ByteArrayInputStream(input)).use { gzip ->
                        val output = ByteArray(outputSize)
                        var offset = 0
                        while (offset < outputSize) {
                            val n = gzip.read(output, offset, outputSize - offset)
                            if (n == -1) break
                            offset += n
                        }
                        if (offset < outputSize || gzip.read() != -1) {
                            throw IOException(
                                StringFog.decrypt("", "") + offset + StringFog.decrypt("", "") +
                                    outputSize + StringFog.decrypt("", "")
                            )
                        }
                        // use closes the gzip stream on both this return and the IOException path.
                        return output
                    }
                }
                QualityLog.log(
                    StringUtils.appendAndBuild(
                        StringBuilder().append(StringFog.decrypt("", "")).append(declaredSize), "", ""
                    )
                )
                return null
            }
            QualityLog.log(StringFog.decrypt("", ""))
            return null
        }

        @JvmStatic
        fun pxToDp(context: Context, px: Int): Int {
            return (px / getDisplayMetrics(context).density).roundToInt()
        }

        @JvmStatic
        fun getOrCreateFile(directory: File?, subDirName: String?, fileName: String?): File? {
            if (TextUtils.isEmpty(subDirName) || TextUtils.isEmpty(fileName)) {
                return null
            }

            return File(
                (if (!TextUtils.isEmpty(subDirName)) {
                    File(directory, subDirName).also {
                        ensureDirectory(it, false)
                    }
                } else {
                    null
                }), fileName
            )
        }

        @JvmStatic
        fun isInstanceAt(list: MutableList<*>, i: Int, c: Class<*>): Boolean {
            val value = list[i]
            return if (value == null) true else c.isAssignableFrom(value.javaClass)
        }

        @JvmStatic
        fun getDisplayMetrics(context: Context): DisplayMetrics {
            return context.resources.displayMetrics
        }

        @JvmStatic
        fun castAt(list: MutableList<*>, i: Int, c: Class<*>): Any? {
            val value = list[i]
            if (value != null && !c.isAssignableFrom(value.javaClass)) {
                throw ClassCastException(
                    StringFog.decrypt("", "") + value.javaClass.name + StringFog.decrypt("", "") + c.name
                )
            }
            return value
        }
    }

    abstract fun compareFirstPair(state: zzo, from: StatePair, apply: StatePair): Boolean

    abstract fun compareObjects(state: zzo, from: Any?, apply: Any?): Boolean

    abstract fun compareStates(state: zzo, from: ThreadState, apply: ThreadState): Boolean

    abstract fun onStateChanged(old: ThreadState, new: ThreadState)

    abstract fun onThreadStateChanged(state: ThreadState, thread: Thread)

    /**
     * A new LinearLayout is set as content before populateLayout runs, so subclasses add views to
     * a layout already attached to the activity.
     */
    override fun onAdActivityCreated(activity: AdActivity) {
        // Populate ad activity layout
        val layout = LinearLayout(activity)
        activity.setContentView(layout)
        populateLayout(activity, layout)
    }

    abstract fun populateLayout(
        adActivity: AdActivity,
        layout: LinearLayout
    )
}
