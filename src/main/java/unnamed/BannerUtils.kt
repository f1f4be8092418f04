package unnamed

import dramerex.ds1
import dramerex.hr3
import dramerex.o93
import dramerex.zr0
import com.ironsource.adqualitysdk.sdk.StringFog
import com.navercorp.nng.android.sdk.api.entity.banner.BannerGroup
import com.navercorp.nng.android.sdk.api.entity.banner.BannerItem
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import android.view.View
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object BannerUtils {

    @JvmField
    val NAT_HELPER = NativeHelper()
    @JvmField
    val ADV_HELPER = AdHelper()
    @JvmField
    val TIME_HELPER = TimeHelper(0)
    @JvmField
    val LOG_HELPER = LogHelper()
    @JvmField
    val CLICK_HELPER = ClickHelper()
    @JvmField
    val VIEW_HELPER = ViewHelper(1)

    @JvmField
    val FILL_INDEX = intArrayOf(1, 2, 3, 4, 5, 6, 7, 8)

    @JvmField
    var hasCountry = false

    /**
     *Returns country code in upper case, or null if not able to get the country code.
     */
    @JvmStatic
    fun getCountryCode(context: Context): String? {
        if (!hasCountry) {
            val loc = context.resources.configuration.locale
            return loc.country.uppercase(Locale.getDefault()).ifEmpty { "XX" }
        }

        if (simCountry.isNullOrEmpty().not()) return simCountry

        if (networkCountry.isNullOrEmpty().not()) return networkCountry

        return null
    }
    @JvmField
    var simCountry: String? = null
    @JvmField
    var networkCountry: String? = null

    @JvmStatic
    fun readSimCountry(context: Context) {
        context.getSystemService(Context.TELEPHONY_SERVICE).apply {
            this as TelephonyManager
            simCountry = this.simCountryIso.uppercase(Locale.getDefault())
            networkCountry = this.networkCountryIso.uppercase(Locale.getDefault())
        }

        if (simCountry.isNullOrEmpty()) if (networkCountry.isNullOrEmpty()) return
        hasCountry = true
    }

    // Position of the item within the last banner group, or that group's size when it is absent.
    @JvmStatic
    fun findBannerIndex(resp: BannerResponse, item: BannerItem): Int {
        var index = 0
        resp.bannerGroups.forEach { g ->
            index = 0
            for (bannerItem in g.bannerItems) {
                if (bannerItem == item) break
                index++
            }
        }
        return index
    }

    @JvmStatic
    fun makeDuration(ms: Int, u: DurationUnit, default: String): Duration? {
        return ms.toDuration(u)
    }

    @JvmStatic
    fun handleBannerClick(bannerItem: BannerItem) {
        when (bannerItem.landingType) {
            BannerGroup.TypeLanding.FEED -> {
                val tmp = NngGlobals.currentActivity!!
                val currentFeedId = bannerItem.feedId
                NngGlobals.currentActivity = tmp
                val categoryProvider = Ref.ObjectRef<NngCategoryProvider>()
                categoryProvider.element = NngCategoryProvider()
                val callback = FeedOpenCallback(categoryProvider, tmp, currentFeedId, false)
                OauthUrlLaunch(categoryProvider, currentFeedId, tmp, callback).invoke()
            }
            BannerGroup.TypeLanding.MENU -> {
                val tmp = NngGlobals.currentActivity!!
                val boardId = bannerItem.boardId ?: 0
                NngGlobals.currentActivity = tmp
                UiThread.runOnMainThread(MenuLaunch(tmp, boardId))
            }
            BannerGroup.TypeLanding.SCHEME -> {
                bannerItem.aosScheme?.let {
                    NngGlobals.listener?.onCallInGameMenuCode(it)
                }
            }
            else -> {
                BranchChecks.reportWhenNull()
            }
        }
    }

    @JvmStatic
    fun parseThrottleConfig(config: HashedKey?): hr3? {
        if (config == null) return null

        val fillDefinitionValue = config["fill_definition"]?.asInt() ?: 0
        val fillDef =
            zr0.values().find { it.a == fillDefinitionValue } ?: zr0.INVALID
        if (fillDef == zr0.INVALID) return null

        val throttleTime = config["nofill_retention_time_ms"]?.asLong() ?: 0L
        val callbackDelay = config["callback_delay_ms"]?.asLong() ?: 50L
        val throttleCount = config["nofills_before_throttle"]?.asInt() ?: 0
        val postThrottleCount = config["post_throttle_nofills_before_throttle"]?.asInt()

        return hr3(
            throttleCount,
            postThrottleCount,
            throttleTime.toDuration(DurationUnit.MILLISECONDS),
            callbackDelay.toDuration(DurationUnit.MILLISECONDS),
            fillDef,
        )
    }

    @JvmStatic
    fun parseClickConfig(config: HashedKey?): o93 {
        return try {
            val clickString = ds1.a(config, "click_string", "")
            val reportUrl = ds1.a(config, "report_url", "")
            val nonMaliciousReporting = ds1.a(config, "non_malicious_reporting_enabled", false)
            val protectionEnabled = ds1.a(config, "protection_enabled", false)
            val allowedHeaders = buildList {
                ds1.e(config, "allowed_headers")?.items?.forEach {
                    add(it.asString() ?: return@forEach)
                }
            }

            o93(
                clickString,
                reportUrl,
                nonMaliciousReporting,
                protectionEnabled,
                allowedHeaders,
            )
        } catch (e: Exception) {
            ExceptionWrapper.of(e).messages.add(e.message ?: e.javaClass.name)
            null
        } ?: o93()
    }

    @JvmStatic
    fun combineHash(h1: Int, h2: Int): Int {
        return ThrowUtils.hashCombine(h1, h2, 31)
    }

    @JvmStatic
    fun setBase64Background(context: Context, view: View?, base64Str: String?) {
        view!!.isClickable = false
        view.isFocusable = false
        if (TextUtils.isEmpty(base64Str)) return

        val appContext = context.applicationContext ?: context
        val r = appContext.resources ?: return
        val metrics = r.displayMetrics ?: return

        val buf = try {
            Base64.decode(base64Str, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return
        }
        val bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.size)
        val drawable = BitmapDrawable(r, bitmap)
        drawable.setTargetDensity(metrics.densityDpi)
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        view.background = drawable
    }

    @JvmStatic
    fun handleOmidUrl(url: String?): Boolean {
        if (url != null && url.startsWith("omid-native")) {
            try {
                val uri = Uri.parse(url)
                if ("omid-native" == uri.scheme) {
                    AttestationAction.handleAttestUrl(uri)
                    return true
                }
            } catch (ignore: Exception) {
            }
        }
        return false
    }

    // Decodes Base64 text; characters mapped to -1 are skipped, -2 marks padding.
    @JvmStatic
    fun decodeBase64(_str: String): ByteArray? {
        val str = _str.toByteArray()
        val strLen = str.size
        val capacity = strLen * 3 / 4
        val byteBuf = ByteArray(capacity)
        val decodeTable = Base64Table.DECODE

        var decodeOffset = 0
        var j = 0
        var accumulated = 0
        var effectiveLen = 0
        var invalid = false

        loop@ while (decodeOffset < strLen) {
            if (j == 0) {
                // Fast path: whole groups of four valid characters
                while (decodeOffset + 4 <= strLen) {
                    accumulated = (decodeTable[str[decodeOffset].toInt() and 0xff] shl 18) or
                            (decodeTable[str[decodeOffset + 1].toInt() and 0xff] shl 12) or
                            (decodeTable[str[decodeOffset + 2].toInt() and 0xff] shl 6) or
                            (decodeTable[str[decodeOffset + 3].toInt() and 0xff])
                    if (accumulated < 0) break
                    byteBuf[effectiveLen + 2] = accumulated.toByte()
                    byteBuf[effectiveLen + 1] = (accumulated shr 8).toByte()
                    byteBuf[effectiveLen] = (accumulated shr 16).toByte()
                    effectiveLen += 3
                    decodeOffset += 4
                }
                if (decodeOffset >= strLen) break
            }

            val m = decodeTable[str[decodeOffset].toInt() and 0xff]
            decodeOffset++
            when (j) {
                0 -> if (m >= 0) {
                    j++
                    accumulated = m
                } else if (m != -1) {
                    invalid = true
                    break@loop
                }
                1 -> if (m >= 0) {
                    j++
                    accumulated = (accumulated shl 6) or m
                } else if (m != -1) {
                    invalid = true
                    break@loop
                }
                2 -> if (m < 0) {
                    if (m == -2) {
                        byteBuf[effectiveLen++] = (accumulated shr 4).toByte()
                        j = 4
                    } else if (m != -1) {
                        invalid = true
                        break@loop
                    }
                } else {
                    j++
                    accumulated = (accumulated shl 6) or m
                }
                3 -> if (m >= 0) {
                    accumulated = (accumulated shl 6) or m
                    byteBuf[effectiveLen + 2] = accumulated.toByte()
                    byteBuf[effectiveLen + 1] = (accumulated shr 8).toByte()
                    byteBuf[effectiveLen] = (accumulated shr 16).toByte()
                    effectiveLen += 3
                    j = 0
                } else if (m == -2) {
                    byteBuf[effectiveLen + 1] = (accumulated shr 2).toByte()
                    byteBuf[effectiveLen] = (accumulated shr 10).toByte()
                    effectiveLen += 2
                    j = 5
                } else if (m != -1) {
                    invalid = true
                    break@loop
                }
                4 -> if (m == -2) {
                    j++
                } else if (m != -1) {
                    invalid = true
                    break@loop
                }
                5 -> if (m != -1) {
                    invalid = true
                    break@loop
                }
            }
        }

        if (!invalid) {
            when (j) {
                1, 4 -> {
                    invalid = true
                }
                2 -> {
                    byteBuf[effectiveLen++] = (accumulated shr 4).toByte()
                }
                3 -> {
                    byteBuf[effectiveLen++] = (accumulated shr 10).toByte()
                    byteBuf[effectiveLen++] = (accumulated shr 2).toByte()
                }
            }
        }

        if (invalid) {
            ThrowHelper.throwIllegalArgument(StringFog.decrypt("", ""))
            return null
        }

        if (effectiveLen == capacity) return byteBuf
        val trimmed = ByteArray(effectiveLen)
        byteBuf.copyInto(trimmed, 0, 0, effectiveLen)
        return trimmed
    }

    @JvmStatic
    fun logBannerClick(bannerItem: BannerItem, bannerIndex: Int, replaceAd: String) {
        val lounge_id = AppContextHolder.getHookUser().intLoungeId
        val template_type = replaceAd
        val banner_index = bannerIndex
        val logExtras = HashMap<String, Any>()
        logExtras["lounge_id"] = lounge_id
        logExtras["template_type"] = template_type
        logExtras["banner_index"] = banner_index
        when (bannerItem.landingType) {
            BannerGroup.TypeLanding.FEED -> {
                logExtras["feed_id"] = bannerItem.feedId
            }
            BannerGroup.TypeLanding.MENU -> {
                logExtras["board_id"] = bannerItem.boardId ?: 0
            }
            BannerGroup.TypeLanding.SCHEME -> {
                bannerItem.aosScheme?.let {
                    logExtras["in_game_menu_code"] = it
                }
            }
            else -> {}
        }

        val scene = BoardListScene.HOME_BANNER
        val logBuilder = EventLogger()
        val params = logBuilder.params
        params["action_id"] = "click"
        params["scene_id"] = scene.sceneId
        params["classifier"] = "sdk_home_banner_click"
        logBuilder.extras.putAll(logExtras)
        logBuilder.send(2)
    }
}
