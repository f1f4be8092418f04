/*
 * Contract for the Amazon market module, named HiveModuleName.IapV4_Market_Amazon by default.
 */
package com.galvivo.module.interfaces.iapv4.market

import android.content.Context
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface MarketAmazon : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.IapV4_Market_Amazon

    /** The Amazon Appstore's user data (age signals) of the signed-in user. */
    fun getMyData(context: Context): UserData?

    interface UserData {
        // Every field may be null, and the status values and approval date are kept as strings.
        val responseStatus: String?
        val userStatus: String?
        val ageLower: Int?
        val ageUpper: Int?
        val mostRecentApprovalDate: String?
        val userId: String?
    }
}
