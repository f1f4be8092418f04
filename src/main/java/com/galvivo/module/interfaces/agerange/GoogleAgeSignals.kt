package com.galvivo.module.interfaces.agerange

import android.content.Context
import java.util.Date
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface GoogleAgeSignals : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AgeRange_Google_AgeSignals

    /** Asks Google Play's age signals; answers the provider's error code (0 success) and its data. */
    suspend fun checkAgeSignals(context: Context): Pair<Int, AgeSignalsData?>
    fun readableAgeSignalsErrorCode(errorCode: Int): String

    interface AgeSignalsData {
        val userStatus: Int?
        val ageLower: Int?
        val ageUpper: Int?
        val mostRecentApprovalDate: Date?
        val installId: String?
    }
}
