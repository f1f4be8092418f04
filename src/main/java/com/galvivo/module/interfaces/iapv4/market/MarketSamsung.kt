/*
 * Contract for the Samsung market module, named HiveModuleName.IapV4_Market_Samsung by default.
 */
package com.galvivo.module.interfaces.iapv4.market

import android.content.Context
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface MarketSamsung : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.IapV4_Market_Samsung

    /** The Galaxy Store's age signals of the signed-in user. */
    fun getMyData(context: Context): UserData?

    interface UserData {
        // Unlike Amazon's UserData, the response status here is an Int; all fields are nullable
        // and the approval date is a string.
        val responseStatus: Int?
        val userStatus: String?
        val ageLower: Int?
        val ageUpper: Int?
        val approvalDate: String?
        val installId: String?
    }
}
