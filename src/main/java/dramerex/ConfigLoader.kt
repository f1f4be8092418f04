/*
 * Fetches app settings from a remote config endpoint, reshapes the JSON reply and caches it, while
 * throttling how often fetches are allowed to start. fetchAppSettings builds a CldRequest and
 * hands one of two fetch functions to executeWithFallback, which stores a non-null result and
 * launches follow-up blocks on the injected scope. Inside the class, fetchWithRetries calls
 * fetchCldResponse, which builds the URL with buildConfigUrl, sends it through the retryer and
 * rewrites the reply with parseAppSettings. Two monotonic timestamps, for the last attempt and the
 * last successful refresh, are written under a mutex and read by shouldFetch and
 * elapsedSinceRefresh.
 */
package dramerex

import android.content.Context
import android.content.pm.PackageManager
import android.os.SystemClock
import com.google.gson.Gson
import unnamed.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import unnamed.BannerUtils
import unnamed.Callback
import unnamed.CldRequest
import unnamed.ClientRequest
import unnamed.ClientRequestHandler
import unnamed.ContextRef
import unnamed.FlagDefaults
import unnamed.Logger
import unnamed.Retryer
import unnamed.SettingsResult
import unnamed.SettingsStore
import unnamed.SortComparator

/**
 * Besides driving fetches, it serves client requests through handleRequest, which waits a
 * flag-controlled delay and then runs a fetch task on loaderContext.
 */
class ConfigLoader(
    private val loaderContext: CoroutineContext,
    private val scope: CoroutineScope,
    private val context: Context,
    private val identifierProvider: IdentifierProvider,
    private val sdkVersion: String,
    private val settingsStore: SettingsStore,
    private val cacheStore: CacheStore,
    private val fetchLimiter: FetchLimiter,
    private val logger: Logger,
    private val clock: Callback,
    private val flags: Flags,
    private val networkClient: NetworkClient,
    private val requestHandler: RequestHandler,
    private val cldRetryer: Retryer,
    private val localeProvider: LocaleProvider,
    private val contextRef: ContextRef<AieStatusProvider>
) : BaseLoader(), ClientRequestHandler {

    /**
     * shouldFetch returns false while this is true, and fetchAppSettings clears it under the mutex
     * once a fetch ends; no code here sets it to true.
     */
    var fetching: Boolean = false
    /**
     * Guards writes to the two timestamps below and the clearing of fetching, since fetches and
     * readers can run in different coroutines.
     */
    private val mutex = Mutex()
    /**
     * Monotonic time (SystemClock.elapsedRealtime) of the most recent fetch attempt, stored as a
     * Duration; ZERO means no attempt yet, and shouldFetch uses it for the short throttle.
     */
    private var lastAttemptTime: Duration = Duration.ZERO
    /**
     * Monotonic time of the last fetch that produced settings; ZERO means none yet, and
     * shouldFetch uses it for the longer refresh interval.
     */
    private var lastRefreshTime: Duration = Duration.ZERO

    /**
     * Returns milliseconds since the last successful refresh, or 0 when none has happened yet; for
     * example, a refresh at 1,000,000 ms read at 1,060,000 ms gives 60,000.
     */
    suspend fun elapsedSinceRefresh(): Long {
        mutex.withLock {
            val refreshTime = lastRefreshTime
            return if (refreshTime == Duration.ZERO) 0L
            else {
                val ms = refreshTime.inWholeMilliseconds
                SystemClock.elapsedRealtime() - ms
            }
        }
    }

    /**
     * Waits the configured delay (60 seconds by default) and then runs the fetch task on
     * loaderContext, returning its Boolean result.
     */
    suspend fun delayedCldFetch(adUnitId: String): Boolean {
        val fetchDelay = flags.get(
            "gads:cld_fetch_delay_on_cache_hit",
            BannerUtils.durationDefault(
                60,
                DurationUnit.SECONDS,
                "gads:cld_fetch_delay_on_cache_hit"
            ),
            BaseFlags.DURATION_SECONDS
        ) as Duration
        delay(fetchDelay)
        // withContext moves the task onto loaderContext, so the caller suspends until the task
        // finishes instead of continuing in parallel.
        return withContext(loaderContext, CldFetchTask(this, false, adUnitId, null))
    }

    /**
     * Fire-and-forget: the callbacks block is launched on scope and success is returned at once,
     * before that block has run, so the result says nothing about whether a fetch worked.
     */
    override suspend fun launchFetch(): SettingsResult<Unit> {
        val callbacks = ClientCallbacks(this, null)
        val ctx = EmptyCoroutineContext
        scope.launch(ctx, block = GuardedLaunchBlock(callbacks, null))
        return SettingsSuccess(Unit)
    }

    /**
     * Decides whether a new fetch may start: not while one is marked in progress, not when cached
     * settings exist, and not within either throttle window of the last attempt or refresh.
     */
    suspend fun shouldFetch(): Boolean {
        if (fetching) return false
        if (cacheStore.hasCachedSettings()) return false
        val last = lastAttemptTime
        val zero = Duration.ZERO
        // A ZERO timestamp means never attempted, so the throttle check is skipped for the first
        // fetch.
        if (last != zero) {
            val monotonic = SystemClock.elapsedRealtime()
            val nowDuration = monotonic.toDuration(DurationUnit.MILLISECONDS)
            val elapsed = nowDuration - lastAttemptTime
            val minInterval = flags.get(
                "gads:fetch_app_settings_using_cld:throttle_interval_ms",
                BannerUtils.durationDefault(
                    5,
                    DurationUnit.SECONDS,
                    "gads:fetch_app_settings_using_cld:throttle_interval_ms"
                ),
                BaseFlags.DURATION_MILLIS
            ) as Duration
            // Example with the 5 second default: an attempt at 10,000 ms elapsed and a check at
            // 13,000 ms gives 3 s, which is under 5 s, so no fetch.
            if (elapsed < minInterval) return false
        }

        val lastRefresh = lastRefreshTime
        // Same check against the last successful refresh, with a two-hour default; a refresh 90
        // minutes ago blocks a new fetch.
        if (lastRefresh != zero) {
            val monotonic = SystemClock.elapsedRealtime()
            val nowDuration = monotonic.toDuration(DurationUnit.MILLISECONDS)
            val elapsed2 = nowDuration - lastRefreshTime
            val refreshInterval = flags.get(
                "gads:fetch_app_settings_using_cld:refresh_interval_ms",
                BannerUtils.durationDefault(
                    2,
                    DurationUnit.HOURS,
                    "gads:fetch_app_settings_using_cld:refresh_interval_ms"
                ),
                BaseFlags.DURATION_MILLIS
            ) as Duration
            if (elapsed2 < refreshInterval) return false
        }
        return true
    }

    /**
     * The Boolean from delayedCldFetch is dropped, so the request handler learns nothing about the
     * fetch outcome.
     */
    override suspend fun handleRequest(request: ClientRequest) {
        val adUnitId = request.adUnitId()
        delayedCldFetch(adUnitId)
    }

    /**
     * Runs fetchCldResponse up to maxRetries + 1 times and returns the first success, or the last
     * error once retries are used up or not allowed.
     */
    suspend fun fetchWithRetries(request: CldRequest): SettingsResult<JsonObject> {
        // The default of 0 retries means one attempt and no delay.
        val maxRetries =
            (flags.get(
                "gads:cld_request_retries",
                FlagDefaults.intDefault(flags, "gads:cld_request_retries", 0),
                BaseFlags.INT
            ) as Number).toInt()

        // Starting wait between attempts, 5 seconds by default; the wait is multiplied after every
        // failed try.
        var retryDelay = flags.get(
            "gads:cld_request_throttle_interval_ms",
            BannerUtils.durationDefault(
                5,
                DurationUnit.SECONDS,
                "gads:cld_request_throttle_interval_ms"
            ),
            BaseFlags.DURATION_MILLIS
        ) as Duration

        // A negative retry count from the flag returns an error without sending any request.
        if (maxRetries < 0) return MessageAdError(
            "Failed to successfully fetch app settings after all retries.",
            AdErrorCode.INTERNAL_ERROR
        )
        var attempts = 0
        // Errors are retried only when the request allows it, with the delay tripling each time.
        while (true) {
            val res = fetchCldResponse(request)
            // Worked case with maxRetries 2 and the 5 s default: attempt, wait 5 s, attempt, wait
            // 15 s, attempt; if the third also fails its error is returned, and with
            // retryOnFailure false the first error is returned with no wait.
            if (res is SettingsSuccess || res is AdError2 && (!request.retryOnFailure || attempts == maxRetries)) {
                return res
            }
            delay(retryDelay)
            retryDelay *= 3
            if (attempts == maxRetries) break
            attempts++
        }

        return MessageAdError(
            "Failed to successfully fetch app settings after all retries.",
            AdErrorCode.INTERNAL_ERROR
        )
    }

    /**
     * Builds the settings request URL from the app and ad unit ids; the first pattern that matches
     * decides which identifying query parameters are added, and the method returns straight after
     * adding them.
     */
    suspend fun buildConfigUrl(request: CldRequest): SettingsResult<HttpRequest> {
        val country = LocaleProvider.resolve(localeProvider.localeSource).countryCode
        // The country code is lowercased with Locale.ROOT, so both "RU" and "ru" select the
        // alternate host; a null code or any other country selects the default host.
        val source = if (country?.lowercase(Locale.ROOT) == "ru")
            "https://mediation.goog"
        else
            "https://googleads.g.doubleclick.net"
        val cldEndpoint = "/getconfig/pubsetting"

        // Parameters added here are common to every identifier branch below, so they appear before
        // the branch-specific ones.
        val urlBuilder = UrlBuilder().apply {
            setUrl(source + cldEndpoint)
            addParam("app_name", request.appName)
            addParam("eid", request.experimentIds)
            addParam("js", request.sdkVersion)
            // vnm is left out when the app version code could not be read, which fetchAppSettings
            // signals with null.
            val vnm = request.appVersionCode
            if (vnm != null) addParam(
                "vnm",
                vnm.toInt().toString()
            )
            // aie=1 is added only when the status provider behind contextRef reports it enabled;
            // otherwise the parameter is absent rather than set to 0.
            val aieEnabled = contextRef.get().isAieEnabled()
            if (aieEnabled) addParam("aie", "1")
        }

        val applicationId = request.appId
        val clientID = request.adUnitId

        // AdMob app id
        val appIdPattern = flags.get(
            "gads:ad_mob_app_id_regex",
            "^(ca-app-pub-[a-zA-Z0-9\\-]+)~(.*)\$",
            BaseFlags.STRING
        ) as String
        // find searches the app id with the flag's pattern; with the default, "ca-app-pub-123~456"
        // gives group 1 "ca-app-pub-123" and group 2 "456".
        val appIdMatcher = Regex(appIdPattern).find(applicationId)
        // groupValues holds the whole match plus each group, so more than 2 entries means both
        // capture groups exist; a flag pattern with fewer groups falls through to the next branch.
        if (appIdMatcher != null && appIdMatcher.groupValues.size > 2) {
            // The key for the client value comes from UrlParam.CLIENT instead of a literal string.
            val queryKey = UrlParam.CLIENT.paramName()
            urlBuilder.addParam(queryKey, appIdMatcher.groupValues[1])
            urlBuilder.addParam("admob_appcc", appIdMatcher.groupValues[2])
            return SettingsSuccess(urlBuilder.build())
        }

        // ad_manager_beta
        val betaPattern = flags.get(
            "gads:ad_manager_beta_app_id_regex",
            "^(\\/\\d+)~(.*)\$",
            BaseFlags.STRING
        ) as String
        // With the default pattern, an app id like "/1234~abc" gives iu "/1234" and msid "abc".
        val betaMatcher = Regex(betaPattern).find(applicationId)
        if (betaMatcher != null && betaMatcher.groupValues.size > 2) {
            urlBuilder.addParam("iu", betaMatcher.groupValues[1])
            urlBuilder.addParam("msid", betaMatcher.groupValues[2])
            return SettingsSuccess(urlBuilder.build())
        }

        // The ad unit id is only needed when neither app-id pattern matched; without it the
        // request is rejected as invalid.
        if (clientID == null) return MessageAdError(
            "No client id found.",
            AdErrorCode.INVALID_REQUEST
        )

        // ad_mob
        val adMobPattern = flags.get(
            "gads:ad_mob_ad_unit_pattern",
            "^(ca-app-pub-[a-zA-Z0-9\\-]+)\\/([a-zA-Z0-9_\\-]+)(\\/.*)?\$",
            BaseFlags.STRING
        ) as String
        // With the default pattern, "ca-app-pub-123/789" gives client "ca-app-pub-123" and
        // slotname "789"; the optional third group for a trailing path is matched but not sent.
        val adMobMatcher = Regex(adMobPattern).find(clientID)
        if (adMobMatcher != null && adMobMatcher.groupValues.size > 2) {
            urlBuilder.addParam("client", adMobMatcher.groupValues[1])
            urlBuilder.addParam("slotname", adMobMatcher.groupValues[2])
            return SettingsSuccess(urlBuilder.build())
        }

        return MessageAdError(
            "No ad unit id match found.",
            AdErrorCode.INVALID_REQUEST
        )
    }

    /**
     * Errors from URL building or from the retryer are returned unchanged, so callers see the
     * original message and code.
     */
    suspend fun fetchCldResponse(request: CldRequest): SettingsResult<JsonObject> {
        val urlResult = buildConfigUrl(request)
        if (urlResult is AdError2) return urlResult

        val httpRequest = (urlResult as SettingsSuccess).value
        val retrieved = cldRetryer.sendWithRetries(httpRequest)
        if (retrieved is AdError2) return retrieved

        val body = (retrieved as SettingsSuccess).value.body
        // A missing body is parsed as empty text rather than skipped.
        val json = if (body != null) HttpBody.readText(body) else ""
        return try {
            // A null parse result and a JsonSyntaxException are reported with the same parse
            // error.
            val parsed = Gson().fromJson(json, JsonObject::class.java)
            if (parsed != null) {
                parseAppSettings(parsed)
            } else {
                MessageAdError(
                    "Failed to parse CLD response.",
                    AdErrorCode.INTERNAL_ERROR
                )
            }
        } catch (e: JsonSyntaxException) {
            MessageAdError(
                "Failed to parse CLD response.",
                AdErrorCode.INTERNAL_ERROR
            )
        }
    }

    /**
     * Rewrites a status-1 reply in place into the layout the settings store expects and wraps it
     * as a string in a success object; any other status becomes an error.
     */
    fun parseAppSettings(cldResponse: JsonObject): SettingsResult<JsonObject> {
        val statusElement = cldResponse.get("status")

        if (statusElement != null) {
            // asInt reads the status as a number; only 1 is treated as OK.
            val status = statusElement.asInt
            if (status == 1) {
                val defaultTrueishValues = listOf("true", "t", "yes", "y", "1")
                // The trueish list, default "true", "t", "yes", "y" and "1", is reused below for
                // is_mediation, permission flags and keep_for_rendering.
                val trueishValues =
                    (flags.get(
                        "gads:is_trueish_values",
                        defaultTrueishValues,
                        BaseFlags.STRING_LIST
                    ) as List<String>)

                // commonSettings is the object under common_settings that later receives app_id,
                // loeid, eoid_opt_in, the platform lists and gmp_app_id.
                val commonSettings = HashedKeyUtils.getOrCreateObject(cldResponse, "common_settings")
                HashedKeyUtils.putIfNotNull(
                    commonSettings,
                    "app_id",
                    cldResponse.get("app_id")
                )
                // These two keys are removed from the reply before it is stored.
                cldResponse.remove("prefetch_directive")
                cldResponse.remove("persistable_banner_ad_unit_ids")

                // getAsJsonObject throws when exp_param is not an object; that case is treated the
                // same as a missing exp_param.
                val expParam: JsonObject? = try {
                    cldResponse.getAsJsonObject("exp_param")
                } catch (e: Exception) {
                    null
                }
                val loeidValues = expParam?.let { HashedKeyUtils.getArrayOrNull(it, "loeid") }

                // A LinkedHashSet drops repeated ids while keeping first-seen order, so
                // ["a","b","a"] becomes ["a","b"].
                val loeidSet = LinkedHashSet<String>()
                if (loeidValues != null) {
                    for (loeid in loeidValues) {
                        loeidSet.add(loeid.asString)
                    }
                }

                // exp_param is removed only after its ids were copied; with no loeid values it
                // stays in the reply as it came.
                if (loeidSet.isNotEmpty()) {
                    commonSettings.add("loeid", Gson().toJsonTree(loeidSet.toList()))
                    cldResponse.remove("exp_param")
                }

                // A server-provided TTL is kept; otherwise the flag default of 3 days is written
                // as 259,200 seconds.
                if (!cldResponse.has("cache_ttl_sec")) {
                    cldResponse.addProperty(
                        "cache_ttl_sec",
                        (flags.get(
                            "gads:default_cld_ttl_secs",
                            BannerUtils.durationDefault(
                                3,
                                DurationUnit.DAYS,
                                "gads:default_cld_ttl_secs"
                            ),
                            BaseFlags.DURATION_SECONDS
                        ) as Duration).inWholeSeconds
                    )
                }

                // Renames ad_unit_settings to ad_unit_id_settings; add replaces any array already
                // under the new key.
                val adUnitSettingsArray = HashedKeyUtils.getArrayOrNull(cldResponse, "ad_unit_settings")
                if (adUnitSettingsArray != null) {
                    cldResponse.add("ad_unit_id_settings", adUnitSettingsArray)
                    cldResponse.remove("ad_unit_settings")
                }

                val adUnitIdSettingsArray = HashedKeyUtils.getArrayOrNull(cldResponse, "ad_unit_id_settings")
                if (adUnitIdSettingsArray != null) {
                    for (obj in adUnitIdSettingsArray) {
                        if (obj is JsonObject) {
                            val adUnitSettings = obj.asJsonObject
                            val isMediationElement = adUnitSettings.get("is_mediation")
                            // For mediation units the original is_mediation element is copied into
                            // that unit's request_signals object, leaving the top-level field in
                            // place.
                            if (HashedKeyUtils.isTrueish(isMediationElement, trueishValues)) {
                                val requestSignals =
                                    HashedKeyUtils.getOrCreateObject(adUnitSettings, "request_signals")
                                requestSignals.add("is_mediation", isMediationElement)
                            }
                        }
                    }

                    val inventoryUnitPattern = flags.get(
                        "gads:ad_manager_inventory_unit_regex",
                        "^/(\\d+)(/.*)?\$",
                        BaseFlags.STRING
                    ) as String
                    // matches needs the whole id to fit; the default accepts ids such as "/123" or
                    // "/123/home" but not "ca-app-pub-1/2".
                    val inventoryUnitRegex = Regex(inventoryUnitPattern)
                    // Groups matching ad unit ids by format, keeping the order in which formats
                    // first appear.
                    val adUnitIdsByFormat = LinkedHashMap<String, MutableList<String>>()
                    for (obj2 in adUnitIdSettingsArray) {
                        if (obj2 is JsonObject) {
                            val adUnitSettings2 = obj2.asJsonObject
                            val settingsAdUnitId = adUnitSettings2.get("ad_unit_id")?.asString
                            val format = adUnitSettings2.get("format")?.asString
                            // Entries missing an id or format, or whose id does not match, get no
                            // pattern.
                            if (!settingsAdUnitId.isNullOrEmpty()
                                && !format.isNullOrEmpty()
                                && inventoryUnitRegex.matches(settingsAdUnitId)
                            ) {
                                val formatAdUnitIds = adUnitIdsByFormat.getOrPut(format) { mutableListOf<String>() }
                                formatAdUnitIds.add(settingsAdUnitId)
                            }
                        }
                    }
                    if (adUnitIdsByFormat.isNotEmpty()) {
                        val enabled = flags.get(
                            "gads:match_child_ad_unit_regex:enabled",
                            true,
                            BaseFlags.BOOLEAN
                        ) as Boolean
                        val patternsByFormat = JsonObject()
                        for ((key, value) in adUnitIdsByFormat) {
                            val arr = JsonArray()
                            for (adUnitId in value.sortedWith(SortComparator())) {
                                val parentMatchers = JsonArray()

                                // Each character from the escape set is written as a \x{hex} code;
                                // "/123/a.b" becomes "/123/a\x{2e}b", while "/" is not in the
                                // default set and stays literal.
                                val escaped = buildString {
                                    // The escape set is read from flags once for every ad unit id.
                                    val toEscape = flags.get(
                                        "gads:ad_unit_id_chars_to_escape",
                                        "<([{\\^=\$!|]})?*+.>-",
                                        BaseFlags.STRING
                                    ) as String
                                    for (ch in adUnitId) {
                                        if (toEscape.contains(ch)) {
                                            append("\\x{")
                                            append(ch.code.toString(16))
                                            append("}")
                                        } else {
                                            append(ch)
                                        }
                                    }
                                }
                                // The first pattern matches the id alone with an optional trailing
                                // slash; the second matches the id, a slash, any even number of
                                // further slashes and then a non-slash character, so deeper child
                                // paths also count.
                                var noTrailingChars = "^$escaped/?\$"
                                var allowTrailingChars = "^$escaped/(//)*[^/]"
                                if (enabled) {
                                    // Let the network code also match a comma-separated child network code.
                                    val nums = Regex("\\d+")
                                    // With the default inventory pattern the id begins with "/"
                                    // and digits, so the first digit run is the network code;
                                    // "^/123/..." becomes "^/123(,\d+)?/...".
                                    val mr = nums.find(noTrailingChars)
                                    if (mr != null) noTrailingChars = noTrailingChars.replaceRange(mr.range, mr.value + "(,\\d+)?")

                                    val mr2 = nums.find(allowTrailingChars)
                                    if (mr2 != null) allowTrailingChars = allowTrailingChars.replaceRange(mr2.range, mr2.value + "(,\\d+)?")
                                }

                                // Both alternatives go into one regex joined by "|", so the
                                // including list holds a single entry.
                                parentMatchers.add("$noTrailingChars|$allowTrailingChars")
                                val childMatcher = JsonObject()
                                childMatcher.add("including", parentMatchers)
                                childMatcher.add("excluding", JsonArray())
                                // Any id matched by the pattern resolves to this ad unit id, and
                                // the excluding list is left empty.
                                childMatcher.addProperty("effective_ad_unit_id", adUnitId)

                                arr.add(childMatcher)
                            }
                            patternsByFormat.add(key, arr)
                        }
                        // The result maps each format to an array of matcher objects, one per ad
                        // unit id in sorted order.
                        cldResponse.add("ad_unit_patterns", patternsByFormat)
                    }
                }

                // Adapter settings are read from initializer_settings.config and edited in place.
                val adapterConfig = HashedKeyUtils.getOrCreateObject(
                    HashedKeyUtils.getOrCreateObject(
                        cldResponse,
                        "initializer_settings"
                    ),
                    "config"
                )
                val list = listOf(
                    "GADMediationAdapterAdColony",
                    "GADMAdapterAdColony",
                    "com.google.ads.mediation.adcolony.AdColonyMediationAdapter",
                    "com.jirbo.adcolony.AdColonyAdapter"
                )

                val finalAdapterList = flags.get(
                    "gads:ad_colony_adapters_name_list_for_cld",
                    list,
                    BaseFlags.STRING_LIST
                ) as List<String>

                // Adapter names missing from the config, or lacking a data array, are skipped
                // untouched.
                for (adapterName in finalAdapterList) {
                    val adColonySettings = HashedKeyUtils.getObjectOrNull(adapterConfig, adapterName) ?: continue
                    val dataArray: JsonArray = HashedKeyUtils.getArrayOrNull(adColonySettings, "data") ?: continue
                    val arr = JsonArray()
                    for (element in dataArray) {
                        if (element is JsonObject) {
                            val jsonMapElement = element.asJsonObject
                            val data = try {
                                jsonMapElement.getAsJsonObject("data")
                            } catch (e: Exception) {
                                null
                            }
                            if (data == null) continue

                            val keys = data.keySet()

                            // zone_id is copied to zone_ids and then zone_ids back to zone_id, so
                            // an entry that has either key ends up with both.
                            HashedKeyUtils.putIfNotNull(data, "zone_ids", data.get("zone_id"))
                            HashedKeyUtils.putIfNotNull(data, "zone_id", data.get("zone_ids"))

                            // Entries whose data lacks zone_id, zone_ids or app_id are dropped, as
                            // are non-object entries and entries without a data object; the
                            // filtered array replaces data.
                            if (keys.containsAll(listOf("zone_id", "zone_ids", "app_id"))) {
                                arr.add(jsonMapElement)
                            }
                        }
                    }
                    adColonySettings.add("data", arr)
                }

                val permissionsArray = HashedKeyUtils.getArrayOrNull(cldResponse, "publisher_permissions")
                // publisher_permissions is removed from the reply whether or not it was present;
                // its content is moved into commonSettings below.
                cldResponse.remove("publisher_permissions")
                val optOutPlatforms = ArrayList<String>()
                val disabledPlatforms = ArrayList<String>()
                // eoid_opt_in starts true only for a non-empty permission list and stays true only
                // while every object entry has a trueish eoid_enabled;
                // [{"eoid_enabled":"yes"},{"eoid_enabled":"0"}] gives false.
                var foundEoidEnabled =
                    if (permissionsArray != null) permissionsArray.size() > 0 else false
                val jsonArray =
                    permissionsArray ?: JsonArray()

                for (permission in jsonArray) {
                    if (permission is JsonObject) {
                        val permissionObject = permission.asJsonObject
                        foundEoidEnabled =
                            if (foundEoidEnabled) HashedKeyUtils.isTrueish(
                                permissionObject.get("eoid_enabled"),
                                trueishValues
                            ) else false
                        // Entries without a platform still count toward eoid_opt_in, because that
                        // check runs before this skip.
                        val platformKey = permissionObject.get("platform")?.asString ?: continue
                        if (HashedKeyUtils.isTrueish(permissionObject.get("same_app_key_opt_out"), trueishValues)) {
                            optOutPlatforms.add(platformKey)
                        }
                        if (HashedKeyUtils.isTrueish(permissionObject.get("same_app_key_p13n_disabled"), trueishValues)) {
                            disabledPlatforms.add(platformKey)
                        }
                    }
                }

                commonSettings.addProperty("eoid_opt_in", foundEoidEnabled)
                // Each platform list is written only when it has at least one entry.
                if (optOutPlatforms.isNotEmpty()) commonSettings.add("same_app_key_opt_out_platforms", Gson().toJsonTree(optOutPlatforms))
                if (disabledPlatforms.isNotEmpty()) commonSettings.add("same_app_key_p13n_disabled_platforms", Gson().toJsonTree(disabledPlatforms))

                val platformSettings = try {
                    cldResponse.getAsJsonObject("platform_settings")
                } catch (e: Exception) {
                    null
                }
                // Only gmp_app_id from platform_settings.ga_settings is kept, copied into
                // commonSettings; the rest of platform_settings is dropped.
                cldResponse.remove("platform_settings")

                val gmpAppId: JsonElement? =
                    if (platformSettings != null) {
                        val gaSettings = try {
                            platformSettings.getAsJsonObject("ga_settings")
                        } catch (e: Exception) {
                            null
                        }
                        gaSettings?.get("gmp_app_id")
                    } else null

                HashedKeyUtils.putIfNotNull(commonSettings, "gmp_app_id", gmpAppId)
                cldResponse.remove("odf_settings")
                var signalAdapters = HashedKeyUtils.getArrayOrNull(cldResponse, "signal_adapters")

                // Without signal adapters, derive them from the adapter settings' permission sets.
                if (signalAdapters == null || signalAdapters.size() == 0) {
                    // Only a non-empty adapter_settings array produces derived adapters; otherwise
                    // signal_adapters stays as it was.
                    val adapterSettings = HashedKeyUtils.getArrayOrNull(cldResponse, "adapter_settings")
                    if (adapterSettings != null) {
                        if (adapterSettings.size() > 0) {
                            signalAdapters = JsonArray()
                            for (adapterElement in adapterSettings) {
                                if (adapterElement is JsonObject) {
                                    val map = adapterElement.asJsonObject
                                    val curSignalAdapter = JsonObject()
                                    HashedKeyUtils.putIfNotNull(curSignalAdapter, "adapter_class_name", map.get("adapter_class_name"))
                                    val permissionSet = HashedKeyUtils.getArrayOrNull(map, "permission_set")
                                    if (permissionSet != null) {
                                        // collect_signals is true only when every object
                                        // permission has collect_secure_signals set to true; a
                                        // missing value counts as false, and an empty permission
                                        // set gives true.
                                        var collectSignalsFlag = true
                                        for (obj in permissionSet) {
                                            if (obj is JsonObject) {
                                                val collectSignalsElement = obj.asJsonObject.get("collect_secure_signals")
                                                if (collectSignalsElement == null || !collectSignalsElement.asBoolean) {
                                                    collectSignalsFlag = false
                                                    break
                                                }
                                            }
                                        }
                                        // Without a permission_set neither collect_signals nor
                                        // keep_for_rendering is written for that adapter.
                                        curSignalAdapter.addProperty("collect_signals", collectSignalsFlag)
                                        // keep_for_rendering follows the same all-must-agree rule,
                                        // using enable_rendering.
                                        var keepForRenderingFlag = true
                                        for (obj in permissionSet) {
                                            if (obj is JsonObject) {
                                                val enableRenderingElement = obj.asJsonObject.get("enable_rendering")
                                                if (enableRenderingElement == null || !enableRenderingElement.asBoolean) {
                                                    keepForRenderingFlag = false
                                                    break
                                                }
                                            }
                                        }
                                        curSignalAdapter.addProperty("keep_for_rendering", keepForRenderingFlag)
                                    }
                                    signalAdapters.add(curSignalAdapter)
                                }
                            }
                            cldResponse.add("signal_adapters", signalAdapters)
                        }
                    }
                }

                // Adapters whose keep_for_rendering counts as trueish are removed, so an adapter
                // whose permissions all enable rendering is dropped from signal_adapters;
                // non-object entries are dropped too.
                if (signalAdapters != null && signalAdapters.size() != 0) {
                    val filteredAdapters = JsonArray()
                    for (obj in signalAdapters) {
                        if (obj is JsonObject) {
                            val map = obj.asJsonObject
                            if (!HashedKeyUtils.isTrueish(map.get("keep_for_rendering"), trueishValues)) {
                                filteredAdapters.add(map)
                            }
                        }
                    }
                    cldResponse.add("signal_adapters", filteredAdapters)
                }

                // The rewritten reply is stored as a JSON string inside this wrapper, not as a
                // nested object.
                val settingsResult = JsonObject()
                settingsResult.addProperty("isSuccessful", true)
                settingsResult.addProperty("appSettingsJson", cldResponse.toString())
                settingsResult.addProperty("errorReason", "")

                return SettingsSuccess(settingsResult)
            }
        }

        // Reached when status is missing or not 1; string concatenation puts the element's JSON
        // text in the message, or "null" when it is missing.
        return MessageAdError("Response status not OK - " + statusElement)
    }

    /**
     * Runs one fetch function and reports the outcome: true after a non-null result is stored,
     * false for null or a failure, with a follow-up block launched either way.
     */
    suspend fun executeWithFallback(function: suspend () -> JsonObject?): Boolean {
        try {
            val settings = function()
            if (settings != null) {
                mutex.withLock {
                    // The refresh time is recorded before saving, which starts the two-hour
                    // refresh window in shouldFetch.
                    lastRefreshTime = SystemClock.elapsedRealtime().toDuration(DurationUnit.MILLISECONDS)
                }
                // The cache gets wall-clock time, while the refresh timestamp above uses monotonic
                // time.
                cacheStore.save(settings, System.currentTimeMillis())
                val savedBlock = SettingsSavedBlock(this, null, 3)
                val ctx = EmptyCoroutineContext
                scope.launch(ctx, block = GuardedLaunchBlock(savedBlock, null))
                return true
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of being counted as a failed
            // fetch.
            throw e
        } catch (e: Exception) {
            // Other failures are recorded as non-fatal and logged, then fall through to the
            // failure path below.
            val report = ThrowUtils.current()
            report.details().fatal = false
            report.record(e)
            (logger as ErrorLogger).logError("ConfigLoader.executeCldFetch", e)
        }
        val failedBlock = FetchFailedBlock(this, null, 0)
        val ctx2 = EmptyCoroutineContext
        scope.launch(ctx2, block = GuardedLaunchBlock(failedBlock, null))
        return false
    }

    /**
     * Records the attempt time first so shouldFetch throttles overlapping calls, then builds the
     * request from app identity, package info and experiment ids.
     */
    suspend fun fetchAppSettings(retryOnFailure: Boolean, adUnitId: String): Boolean {
        mutex.withLock {
            lastAttemptTime = SystemClock.elapsedRealtime().toDuration(DurationUnit.MILLISECONDS)
        }
        val appIdentity = identifierProvider.getIdentity()
        // A missing identity gives an empty app id.
        val appId = appIdentity?.appId ?: ""
        val packageName = context.packageName
        var androidAppVersion: Int? = null
        try {
            val applicationInfo = context.applicationInfo
            if (applicationInfo != null) {
                // versionCode of this app's own package; if the lookup fails it stays null and the
                // vnm parameter is left out.
                androidAppVersion = context.packageManager.getPackageInfo(applicationInfo.packageName, 0).versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            androidAppVersion = null
        }
        val eids = flags.experiments.joinedIds()
        val cldRequest = CldRequest(appId, adUnitId, retryOnFailure, packageName, androidAppVersion, sdkVersion, eids)
        val requestJson = Gson().toJsonTree(cldRequest).asJsonObject
        val nativeFetchEnabled =
            flags.get(
                "gads:fetch_cld_in_native:enabled",
                false,
                BaseFlags.BOOLEAN
            ) as Boolean
        // A flag chooses between the native fetch, which gets the CldRequest object, and the
        // delegated fetch, which gets its Gson JSON form.
        val fetched =
            if (!nativeFetchEnabled) executeWithFallback(DelegatedCldFetch(this, requestJson, null))
            else executeWithFallback(NativeCldFetch(this, cldRequest, null))
        // The post-fetch block runs only after a successful fetch that did not allow retries, and
        // only when logging is enabled or sampled.
        if ((flags.loggingEnabled || flags.loggingSampleRate > 0.0) && fetched && !retryOnFailure) {
            val postFetchBlock = PostFetchBlock(this, null, 0)
            val ctx3 = EmptyCoroutineContext
            scope.launch(ctx3, block = GuardedLaunchBlock(postFetchBlock, null))
        }
        // fetching is cleared after either outcome, so shouldFetch can allow the next fetch once
        // the throttle windows pass.
        mutex.withLock {
            fetching = false
        }
        return fetched
    }

}
