/*
 * Reads the player's age-range signal from whichever store the app is configured for and turns it
 * into a ResultAPI paired with an AuthV4.AgeRange. getAgeRange picks a per-store reader by the
 * uppercased market code from ConfigurationImpl. Each reader looks up its module through
 * HiveModuleManager, returns null when the module is absent, and otherwise maps the store's own
 * status codes and fields into AuthV4.AgeRange. A null from any reader becomes a library-missing
 * result, and when Configuration.isUsedAgeRange() is false no store is queried at all.
 */
package com.galvivo.compliance

import android.content.Context
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.agerange.GoogleAgeSignals
import com.galvivo.module.interfaces.iapv4.market.MarketAmazon
import com.galvivo.module.interfaces.iapv4.market.MarketSamsung
import java.text.SimpleDateFormat
import java.util.Locale
import unnamed.CoroutineBuilders
import unnamed.CoroutineDispatchers
import unnamed.CoroutineScopeFactory
import unnamed.IoDispatcherHolder

object AgeRange {

    /**
     * Returns null only when the GoogleAgeSignals module is not registered; otherwise it always
     * returns a pair, even when the call reports an error.
     */
    private suspend fun googleAgeSignals(context: Context): Pair<ResultAPI, AuthV4.AgeRange>? {
        val tag = "Google AgeSignals"
        val module = HiveModuleManager.getHiveModule(GoogleAgeSignals::class.java.name)
        val googleAgeSignals = module as? GoogleAgeSignals
        if (googleAgeSignals == null) {
            LoggerImpl.w("[AgeRange] $tag - Not found library.")
            return null
        }
        // checkAgeSignals yields a numeric error code and a possibly null data object; the
        // readable form of the code is used only in the log line and result messages.
        val (errorCode, data) = googleAgeSignals.checkAgeSignals(context)
        val readableErrorCode = googleAgeSignals.readableAgeSignalsErrorCode(errorCode)

        LoggerImpl.d("[AgeRange] Google, $tag $readableErrorCode\n$data")

        // Only -3 and 0 get dedicated results. -3 becomes code -5 with CommonHTTPNetworkError, 0
        // becomes the default ResultAPI() that the Samsung and Amazon readers treat as success,
        // and any other code becomes -8 with CommonUnknown. Each error message is the tag plus the
        // readable code.
        var result =
            when (errorCode) {
                -3 -> ResultAPI(
                    -5,
                    ResultAPI.Code.CommonHTTPNetworkError,
                    "$tag $readableErrorCode",
                )

                0 -> {
                    ResultAPI()
                }

                else -> {
                    ResultAPI(
                        -8,
                        ResultAPI.Code.CommonUnknown,
                        "$tag $readableErrorCode",
                    )
                }
            }
        val ageRangeData = AuthV4.AgeRange()
        // Unlike the Samsung and Amazon readers, fields are copied whenever data is non-null,
        // regardless of the error code, so a failed call can still carry partial age data.
        data?.also {
            // userStatus is remapped: null becomes 4, raw 4 becomes 5, raw 5 becomes 6, and
            // anything else passes through unchanged, e.g. raw 2 stays 2.
            data.userStatus
                .let {
                    if (it == null) {
                        ageRangeData.userStatus = 4
                    } else {
                        ageRangeData.userStatus =
                            if (it == 4) {
                                5
                            } else if (it == 5) {
                                6
                            } else {
                                it
                            }
                    }
                }

            data.ageLower
                .let {
                    if (it != null) {
                        ageRangeData.ageLower = it
                    }
                }

            data.ageUpper
                .let {
                    if (it != null) {
                        ageRangeData.ageUpper = it
                    }
                }

            // The value is formatted here with a US-locale pattern that includes milliseconds and
            // a numeric zone offset such as +0000. The Samsung and Amazon readers copy their date
            // values unchanged.
            data.mostRecentApprovalDate
                .let {
                    if (it != null) {
                        ageRangeData.mostRecentApprovalDate =
                            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
                                .format(it)
                    }
                }

            // installId fills ageRangeId; any null field leaves the matching AgeRange default
            // untouched.
            data.installId
                .let {
                    if (it != null) {
                        ageRangeData.ageRangeId = it
                    }
                }
        }


        return result to ageRangeData;
    }

    /**
     * Reads Samsung's data without suspending; returns null only when the MarketSamsung module is
     * missing.
     */
    private fun galaxyStoreAgeSignals(context: Context): Pair<ResultAPI, AuthV4.AgeRange>? {
        val tag = "Samsung Get Age Signals"
        val module = HiveModuleManager.getHiveModule(MarketSamsung::class.java.name)
        val samsungAgeSignals = module as? MarketSamsung
        if (samsungAgeSignals == null) {
            LoggerImpl.w("[AgeRange] $tag - Not found library.")
            return null
        }
        val data = samsungAgeSignals.getMyData(context)
        LoggerImpl.dL("[AgeRange] Samsung, $data")

        // Only responseStatus 0 succeeds. A null data object also lands in the -8 branch, with a
        // message such as "Samsung UserData null, null".
        val resultApi =
            when (data?.responseStatus) {
                0 -> {
                    ResultAPI()
                }

                else -> {
                    ResultAPI(
                        -8,
                        ResultAPI.Code.CommonUnknown,
                        "Samsung UserData ${data?.responseStatus}, ${data?.userStatus}",
                    )
                }
            }
        val ageRangeData = AuthV4.AgeRange()
        // Fields are copied only on success, so any failed call returns an empty AgeRange.
        if (resultApi.isSuccess && data != null) {
            data.userStatus
                .let {
                    it?.let {
                        // Store strings map onto the shared numeric scale. UNKNOWN and any
                        // unlisted string both give 4, and a null status leaves the default.
                        ageRangeData.userStatus =
                            when (it) {
                                "SUPERVISED" -> 1
                                "VERIFIED" -> 0
                                "SUPERVISED_APPROVAL_PENDING" -> 2
                                "UNKNOWN" -> 4
                                "SUPERVISED_APPROVAL_DENIED" -> 3
                                else -> 4
                            }
                    }
                }

            data.ageLower
                .let {
                    if (it != null) {
                        ageRangeData.ageLower = it
                    }
                }

            data.ageUpper
                .let {
                    if (it != null) {
                        ageRangeData.ageUpper = it
                    }
                }

            data.approvalDate
                .let {
                    if (it != null) {
                        ageRangeData.mostRecentApprovalDate = it
                    }
                }

            data.installId
                .let {
                    if (it != null) {
                        ageRangeData.ageRangeId = it
                    }
                }
        }

        return resultApi to ageRangeData;
    }

    /**
     * Always returns null, so the ON market always ends as the library-missing result in
     * getAgeRange.
     */
    private fun oneStoreAgeSignals(): Pair<ResultAPI, AuthV4.AgeRange>? {
        return null
    }

    /**
     * Has the same shape as the Samsung reader, but success is keyed on the string status SUCCESS
     * rather than a number.
     */
    private fun amazonGetUserAgeData(context: Context): Pair<ResultAPI, AuthV4.AgeRange>? {
        val tag = "Amazon UserData"
        val module = HiveModuleManager.getHiveModule(MarketAmazon::class.java.name)
        val marketAmazon = module as? MarketAmazon
        if (marketAmazon == null) {
            LoggerImpl.w("[AgeRange] Amazon UserDataClient - Not found library.")
            return null
        }
        val data = marketAmazon.getMyData(context)
        LoggerImpl.dL("[AgeRange] Amazon, $data")

        val resultApi =
            when (data?.responseStatus) {
                "SUCCESS" -> {
                    ResultAPI()
                }

                else -> {
                    ResultAPI(
                        -8,
                        ResultAPI.Code.CommonUnknown,
                        "$tag ${data?.responseStatus}, ${data?.userStatus}",
                    )
                }
            }
        val ageRangeData = AuthV4.AgeRange()
        if (resultApi.isSuccess && data != null) {
            data.userStatus
                .let {
                    it?.let {
                        // Here UNKNOWN maps to 5, not 4 as in the Samsung reader. Unlisted
                        // strings, such as SUPERVISED_APPROVAL_PENDING, give 4.
                        ageRangeData.userStatus =
                            when (it) {
                                "VERIFIED" -> 0
                                "SUPERVISED" -> 1
                                "CONSENT_NOT_GRANTED" -> 3
                                "UNKNOWN" -> 5
                                else -> 4
                            }
                    }
                }

            data.ageLower
                .let {
                    if (it != null) {
                        ageRangeData.ageLower = it
                    }
                }

            data.ageUpper
                .let {
                    if (it != null) {
                        ageRangeData.ageUpper = it
                    }
                }

            data.mostRecentApprovalDate
                .let {
                    if (it != null) {
                        ageRangeData.mostRecentApprovalDate = it
                    }
                }

            // Amazon's userId, not an install id, becomes ageRangeId.
            data.userId
                .let {
                    if (it != null) {
                        ageRangeData.ageRangeId = it
                    }
                }
        }

        return resultApi to ageRangeData;
    }

    /**
     * Runs the suspend getAgeRange in a scope created for the background dispatcher, then invokes
     * the callback through withContext on IoDispatcherHolder.dispatcher. The ResultAPI's code and
     * message are dropped, so callers see only isSuccess and the AgeRange.
     */
    @JvmStatic
    fun getAgeRange(callback: (success: Boolean, ageRange: AuthV4.AgeRange) -> Unit) {
        CoroutineBuilders.launch(CoroutineScopeFactory.create(CoroutineDispatchers.background)) {
            getAgeRange().apply {
                CoroutineBuilders.withContext({
                    callback.invoke(first.isSuccess, second)
                }, IoDispatcherHolder.dispatcher)
            }
        }
    }

    /**
     * Every path returns a pair: a store reader's result, a -13 CommonLibraryMissing pair when the
     * chosen reader returns null, or a Success pair with an empty AgeRange when the feature is
     * disabled.
     */
    suspend fun getAgeRange(): Pair<ResultAPI, AuthV4.AgeRange> {
        if (Configuration.isUsedAgeRange()) {
            // Uppercasing with Locale.ROOT makes the match case-insensitive, e.g. "ga" selects
            // Samsung. The elvis operator below catches a null from whichever branch ran.
            return when (ConfigurationImpl.market.uppercase(Locale.ROOT)) {
                "GO" -> {
                    // Google AgeSignals API
                    googleAgeSignals(HiveCoreInitializer.initContext)
                }

                "GA" -> {
                    // Samsung Get Age Signals
                    galaxyStoreAgeSignals(HiveCoreInitializer.initContext)
                }

                "ON" -> {
                    // ONE Store
                    oneStoreAgeSignals()
                }

                "AM" -> {
                    // Amazon UserData
                    amazonGetUserAgeData(HiveCoreInitializer.initContext)
                }

                else -> {
                    // Other markets fall back to Google AgeSignals
                    googleAgeSignals(HiveCoreInitializer.initContext)
                }
            }
                ?: return ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "AgeRange library missing.",
                ) to AuthV4.AgeRange()
        } else {
            // A disabled service still reports Success, so the callback overload passes
            // success=true with an empty AgeRange.
            return ResultAPI(
                0,
                ResultAPI.Code.Success,
                "Disabled AgeRange services.",
            ) to AuthV4.AgeRange()
        }
    }

    /**
     * Ignores description and always returns code -2 with CommonNotSupported and an empty
     * AgeRange.
     */
    @Suppress("UNUSED_PARAMETER")
    fun showAgeRangeUpdatePermission(description: String): Pair<ResultAPI, AuthV4.AgeRange> {
        // not supported
        return ResultAPI(
            -2,
            ResultAPI.Code.CommonNotSupported,
        ) to AuthV4.AgeRange()
    }

    @JvmStatic
    fun showAgeRangeUpdatePermission(
        description: String,
        callback: (success: Boolean, ageRange: AuthV4.AgeRange) -> Unit,
    ) {
        // Mirrors the getAgeRange callback wrapper, so the not-supported result reaches the
        // callback only as its isSuccess flag.
        CoroutineBuilders.launch(CoroutineScopeFactory.create(CoroutineDispatchers.background)) {
            showAgeRangeUpdatePermission(description).apply {
                CoroutineBuilders.withContext({
                    callback.invoke(first.isSuccess, second)
                }, IoDispatcherHolder.dispatcher)
            }
        }
    }
}
