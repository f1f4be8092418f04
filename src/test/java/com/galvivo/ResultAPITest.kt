/*
 * Checks that a ResultAPI built with the Success code is a success while two other codes are not,
 * that needExit holds for the DoExit maintenance code but not for the Done one, and that the
 * Android helpers read an enum field by its name and pass arguments through reflection.
 */
package com.galvivo

import com.galvivo.base.Android
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResultAPITest {
    @Test
    fun onlyErrorCodeZeroSucceedsAndDoExitCodesNeedExit() {
        assertTrue(ResultAPI(ResultAPI.Code.Success, "").isSuccess)
        assertFalse(ResultAPI(ResultAPI.Code.UserEngagementNotLogined, "").isSuccess)
        assertFalse(ResultAPI(20, ResultAPI.Code.AuthV4AlreadyAuthorized, "").isSuccess)
        assertTrue(ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit).needExit())
        assertFalse(ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthV4MaintenanceActionDone).needExit())
    }

    /**
     * The target class for the readers: the string "AuthV4AlreadyAuthorized" must become the enum
     * constant of that name.
     */
    class CodeHolder { var code: ResultAPI.Code? = null }

    @Test
    fun fromJsonAndFromMapReadAnEnumFieldByItsName() {
        assertEquals(ResultAPI.Code.AuthV4AlreadyAuthorized, Android.fromJSON(JSONObject().put("code", "AuthV4AlreadyAuthorized"), CodeHolder::class.java)!!.code)
        assertEquals(ResultAPI.Code.Success, Android.fromMap(mapOf("code" to "Success"), CodeHolder::class.java)!!.code)
    }

    @Test
    fun invokeStaticMethodPassesEachArgument() {
        // hypot(3.0, 4.0) gives 5.0 only if both array elements reach the method as separate
        // doubles; the boxed result is compared as an object.
        assertEquals(5.0, Android.invokeStaticMethod("java.lang.Math", "hypot", arrayOf(3.0, 4.0)))
    }
}
